// Stand-in for the maker's base library (com.base.utils): the screen width in pixels.
package com.base.utils;

public class ScreenUtils {
    public static int getScreenWidth() {
        return AppUtils.getContext().getResources().getDisplayMetrics().widthPixels;
    }
}
