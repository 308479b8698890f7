// Replacement for xUtils 2's LogUtils (not served): logs under the tag "xUtils".
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
    public static void e(String msg) {
        Log.e("xUtils", msg);
    }
}
