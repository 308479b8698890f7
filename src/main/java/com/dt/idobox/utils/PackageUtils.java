/*
 * Thin PackageManager wrappers that turn lookup failures into plain defaults instead of
 * exceptions.
 */
package com.dt.idobox.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageUtils {

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Only the lookup matters; any exception, not just NameNotFoundException, counts as
            // not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String getVersionName(Context context, String packageName) {
        try {
            // Not installed gives ""; an installed app may itself have a null versionName.
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            // Always the calling app's own package; 0 if the lookup fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** Starts the app's launcher activity. */
    public static void startupApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // No launcher activity means nothing happens; NEW_TASK is needed because context may not
        // be an activity.
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** True when the file is an APK that the package manager can read. */
    public static boolean checkApkValidity(Context context, String path) {
        try {
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
            // Null means the archive could not be parsed; a missing file or any other exception
            // also gives false.
            return info != null;
        } catch (Exception e) {
            return false;
        }
    }
}
