// Stand-in for the maker's base library (com.base.prefs): SharedPreferences "prefs_util" of the context
// BaseInitializer.init kept.
package com.base.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.base.config.BaseInitializer;

public class PrefsUtil {
    private static SharedPreferences prefs() {
        return BaseInitializer.getContext().getSharedPreferences("prefs_util", Context.MODE_PRIVATE);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
