/*
 * Serializable wrapper whose data list holds the apps; the list may be null, and nothing in this
 * class limits its size.
 */
package com.dt.idobox.bean;

import java.io.Serializable;
import java.util.ArrayList;

/** One answer of toolSearch.do / diySearch.do, and one row of the box list (at most three apps). */
public class ToolBoxListVO implements Serializable {
    private static final long serialVersionUID = 1L;
    public ArrayList<ToolBoxVO> data;
}
