// Stand-in for the maker's wrapper of the Pangle/Toutiao ad SDK: ads are not rebuilt; init only
// records that the SDK was started.
package com.dotools.toutiaolibrary;

import android.content.Context;

public class TTManagerHolder {
    private static boolean initSuccess;

    public static void init(Context context) {
        initSuccess = true;
    }

    public static boolean getInitSuccess() {
        return initSuccess;
    }
}
