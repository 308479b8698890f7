/*
 * Stores the box's switches, texts and timestamps in the private preferences file
 * ido_global_config, one key per setting. Every getter reopens the file through sp and returns a
 * built-in default when the key is absent, and every setter commits with apply. getSetting adds a
 * second source: manifest meta-data replaces the caller's default, but a stored preference still
 * overrides both.
 */
package com.dt.idobox.global;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.dt.idobox.R;

/** The box's stored settings. */
public class GlobalConfigMgr {

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("ido_global_config", Context.MODE_PRIVATE);
    }

    public static boolean getSettingSwitchForNTBox(Context context) {
        // Defaults to true, so the switch reads on until something stores false.
        return sp(context).getBoolean("setting_switch", true);
    }

    public static void setSettingSwitchForNTBox(Context context, boolean on) {
        sp(context).edit().putBoolean("setting_switch", on).apply();
    }

    /** The intent (Intent.toUri form) that the settings button opens; by default this app's settings page. */
    public static String getSettingIntentUri(Context context) {
        // Built on every call, even when a value is stored. toUri(0) gives the form that
        // Intent.parseUri reads back with flags 0.
        String def = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null)).toUri(0);
        return sp(context).getString("setting_intent", def);
    }

    public static void setSettingIntentUri(Context context, String uri) {
        sp(context).edit().putString("setting_intent", uri).apply();
    }

    public static boolean getTab2Switch(Context context) {
        return sp(context).getBoolean("tab2_switch", true);
    }

    public static void setTab2Switch(Context context, boolean on) {
        sp(context).edit().putBoolean("tab2_switch", on).apply();
    }

    /** The switched-off tags of GGSManager, as it stores them. */
    public static String getGgSwitch(Context context) {
        // An empty string when never set.
        return sp(context).getString("gg_switch", "");
    }

    public static void setGgSwitch(Context context, String status) {
        sp(context).edit().putString("gg_switch", status).apply();
    }

    /**
     * The switch server that GGSManager asks: the preference "ggs_server" when one is set, else the
     * manifest meta-data GGS_SERVER, else the given default.
     */
    public static String getGgsServer(Context context, String def) {
        // For example, with no stored preference and GGS_SERVER present in the meta-data, that
        // meta-data value wins over def.
        return getSetting(context, "ggs_server", "GGS_SERVER", def);
    }

    /** The preference key when one is set, else the manifest meta-data metaKey, else the given default. */
    public static String getSetting(Context context, String key, String metaKey, String def) {
        try {
            // Read on each call; without GET_META_DATA, metaData would be null.
            Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Bundle.getString returns null for a non-string value such as a number, so numeric
            // meta-data is ignored and def stays.
            if (meta != null && meta.getString(metaKey) != null) {
                def = meta.getString(metaKey);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing own package is only logged, and the caller's default is kept.
            e.printStackTrace();
        }
        // A stored value wins over meta-data and def, even an empty string.
        return sp(context).getString(key, def);
    }

    public static boolean getShock(Context context) {
        // Both this and getSound default to false.
        return sp(context).getBoolean("shock", false);
    }

    public static void setShock(Context context, boolean on) {
        sp(context).edit().putBoolean("shock", on).apply();
    }

    public static boolean getSound(Context context) {
        return sp(context).getBoolean("sound", false);
    }

    public static void setSound(Context context, boolean on) {
        sp(context).edit().putBoolean("sound", on).apply();
    }

    public static String getTab1TitleNameCN(Context context) {
        // Both title getters default to the same resource string, so the two titles match until
        // one is set.
        return sp(context).getString("tab1_title_cn", context.getString(R.string.ido_tab_apps));
    }

    public static void setTab1TitleNameCN(Context context, String name) {
        sp(context).edit().putString("tab1_title_cn", name).apply();
    }

    public static String getTab1TitleNameEN(Context context) {
        return sp(context).getString("tab1_title_en", context.getString(R.string.ido_tab_apps));
    }

    /**
     * Writes the key that getTab1TitleNameEN reads.
     */
    public static void setTab1TitileNameEN(Context context, String name) {
        sp(context).edit().putString("tab1_title_en", name).apply();
    }

    /** Records when the box list was last loaded and shown. */
    public static void clickToolBox(Context context) {
        // Wall-clock milliseconds, so changing the device clock shifts any age worked out from
        // this value.
        sp(context).edit().putLong("toolbox_click_time", System.currentTimeMillis()).apply();
    }

    /** Marks whether the box has news that the user has not seen. */
    public static void changeToolBox(Context context, boolean changed) {
        sp(context).edit().putBoolean("toolbox_changed", changed).apply();
    }
}
