/*
 * Forwards error messages to Log.e unchanged, with no level check or filtering.
 */
package com.dt.idobox.utils;

import android.util.Log;

public class LogHelper {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
