// Stand-in for the maker's base library (com.base.prefs): SharedPreferences "settings" of the context
// BaseInitializer.init kept.
package com.base.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.base.config.BaseInitializer;

public class SettingsPrefs {
    private static SharedPreferences prefs() {
        return BaseInitializer.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }
}
