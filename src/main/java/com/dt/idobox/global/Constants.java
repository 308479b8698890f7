/*
 * Mutable static settings shared across the box, holding the defaults here until start-up code
 * overwrites them; nothing synchronizes them across threads.
 */
package com.dt.idobox.global;

/** Settings of the box, filled at start (IUtils, GlobalConfigMgr, ChannelMgr). */
public class Constants {
    /** Base URL of the promotion server, ending in "/"; set by IUtils.initBoxServerUrlVersion. */
    public static String SERVER = "";
    public static int BoxVCode = 1;
    /**
     * Both stay 0 until start-up code fills them, so arithmetic that divides by them must run
     * after that.
     */
    public static int SCREEN_WIDTH = 0;
    public static int SCREEN_HEIGHT = 0;
    public static String UMENGCHANNEL = "";
    public static boolean isSettingSwitchInNotifcationToolBox = true;
    public static boolean isShowTabSecond = true;
    public static boolean isShowUserProject = true;
    public static boolean isShowFbBtn = true;
    public static boolean isGPVersion = false;
    public static boolean isHaveNotification = true;
    public static String TAB_chTitle;
    public static String TAB_enTitle;
    public static String TAB_subEnTitle;
    /** Folder of the downloaded APKs, ending in "/"; set by DownloadService.getDownloadManager. */
    public static String DOWNDIR = "";
    /** Cached APKs are cleared beyond this total size (bytes) and age (ms). */
    public static long CACHEAPKSIZE = 100L * 1024 * 1024;
    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, that is 7 days; the L keeps the product in long,
     * as it does for the size limit of 100 × 1024 × 1024 = 104,857,600 bytes.
     */
    public static long CACHEAPKTIME = 7L * 24 * 60 * 60 * 1000;
}
