/*
 * Plain data holder for one shortcut offer, with public mutable fields and no behaviour.
 */
package com.dt.h5toolbox.bean;

/** A page's offer of a desktop shortcut (KWebvJSInterface.isCreate). */
public class CIconBean {
    public String id;
    public String name;
    public String url;
    public String icon;
    public int open;
}
