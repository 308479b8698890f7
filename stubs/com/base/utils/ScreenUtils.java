// Stand-in for the maker's base library (com.base.utils): the screen width in pixels.
package com.base.utils;

import com.dotools.utils.DeviceUtils;

public class ScreenUtils {
    public static int getScreenWidth() {
        return DeviceUtils.getScreenWidth(AppUtils.getContext());
    }
}
