// Stand-in for the maker's base library (com.base.prefs): SharedPreferences "prefs_helper" of the context
// BaseInitializer.init kept.
package com.base.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.base.config.BaseInitializer;

public class PrefsHelper {
    private static SharedPreferences prefs() {
        return BaseInitializer.getContext().getSharedPreferences("prefs_helper", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }
}
