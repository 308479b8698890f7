package com.valvovo.flashlight.util;

import android.content.Context;

/**
 * App-wide state: whether the LED works, the camera's photo folder and the praise dialog's settings.
 */
public class GlobalConfig {

    public static boolean IS_SUPPORT_LED = true;

    /** Set again each time the camera screen is left. */
    public static boolean isFirstStartAPP = true;

    /** The camera's photo folder, DCIM/iDoTorch on the shared storage; set by BaseDirManager.initBaseDir. */
    public static String BASE_PATH;

    private static final long ONE_DAY = 24 * 60 * 60 * 1000L;

    public static boolean getIsFirstPraise(Context context) {
        return SharedPref.getInstance(context).getBoolean("is_first_praise", false);
    }

    public static void setIsFirstPraise(Context context, boolean value) {
        SharedPref.getInstance(context).putBoolean("is_first_praise", value);
    }

    public static boolean getIsPraise(Context context) {
        return SharedPref.getInstance(context).getBoolean("is_praise", true);
    }

    public static void setIsPraise(Context context, boolean value) {
        SharedPref.getInstance(context).putBoolean("is_praise", value);
    }

    public static void setLongMillisPraise(Context context, long millis) {
        SharedPref.getInstance(context).putLong("praise_millis", millis);
    }

    /**
     * Whether a day has passed since the praise dialog was last shown.
     */
    public static boolean isOverDay(Context context) {
        long last = SharedPref.getInstance(context).getLong("praise_millis", 0);
        return System.currentTimeMillis() - last >= ONE_DAY;
    }
}
