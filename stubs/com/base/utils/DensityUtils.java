// Stand-in for the maker's base library (com.base.utils): dp to pixels on the running display.
package com.base.utils;

public class DensityUtils {
    public static int dp2px(float dp) {
        return Math.round(dp * AppUtils.getContext().getResources().getDisplayMetrics().density);
    }
}
