package com.valvovo.flashlight.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class DeviceInfo {

    /** Screen width and height in pixels. */
    public static Point getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }
}
