/*
 * Serializable nesting that mirrors the server answer: data holds DIYBOX_INFO, which holds the
 * three titles. data and DIYBOX_INFO are references, so a reader checks them for null before
 * reaching the titles.
 */
package com.dt.idobox.bean;

import java.io.Serializable;

/** Answer of proConfig.do?code=DIYBOX_INFO: the titles of the box's list tab. */
public class ProConfigDiyBoxInfoVO implements Serializable {
    private static final long serialVersionUID = 1L;
    public Data data;

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;
        public DiyBoxInfo DIYBOX_INFO;
    }

    public static class DiyBoxInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public String chTitle;
        public String enTitle;
        public String subEnTitle;
    }
}
