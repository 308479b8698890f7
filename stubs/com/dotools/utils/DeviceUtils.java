// Stand-in for the maker's utility library (com.dotools.utils.DeviceUtils): the screen's size.
package com.dotools.utils;

import android.content.Context;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
