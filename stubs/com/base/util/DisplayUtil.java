// Stand-in for the maker's base library (com.base.util): dp to pixels on the running display.
package com.base.util;

public class DisplayUtil {
    public static int dpToPx(int dp) {
        return Math.round(dp * ContextUtil.getContext().getResources().getDisplayMetrics().density);
    }
}
