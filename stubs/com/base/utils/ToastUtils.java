// Stand-in for the maker's base library (com.base.utils): a toast on the application context.
package com.base.utils;

import android.widget.Toast;

public class ToastUtils {
    public static void show(String text, int duration) {
        Toast.makeText(AppUtils.getContext(), text, duration).show();
    }
}
