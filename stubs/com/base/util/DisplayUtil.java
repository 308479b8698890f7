// Stand-in for the maker's base library (com.base.util): dp to pixels on the running display.
package com.base.util;

import com.base.utils.DensityUtils;

public class DisplayUtil {
    public static int dpToPx(int dp) {
        return DensityUtils.dp2px(dp);
    }
}
