/*
 * Serializable record of one recommended app, plus install and update flags. The nested extInfo3
 * decides how extInfo1 is read and can point to a market app.
 */
package com.dt.idobox.bean;

import java.io.Serializable;

/** One recommended app. */
public class ToolBoxVO implements Serializable {
    private static final long serialVersionUID = 1L;
    public String packageName;
    public String name;
    public String icon;
    public float rate;
    public String downloadUrl;
    public String version;
    /**
     * Kept as text, so comparing it with an installed version code needs a parse first.
     */
    public String versionCode;
    public String categoryName;
    /** Channels the item is shown in or hidden from (see extInfo3.extInfo1_extField1). */
    public String extInfo1;
    public extInfo3 extInfo3;
    public boolean isInstall;
    public boolean isUpdate;

    public static class extInfo3 implements Serializable {
        private static final long serialVersionUID = 1L;
        /** 0: extInfo1 lists the channels that show the item; otherwise those that hide it. */
        public int extInfo1_extField1;
        /** 1 marks the app as hot. */
        public int downloadRecommend;
        /** A market app that can show this app instead of a direct download. */
        public NotificationAppConfigVO.marketPackage marketPackage;
    }
}
