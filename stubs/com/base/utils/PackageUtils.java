// Stand-in for the maker's base library (com.base.utils): installed-package check and the system
// installer for an APK file.
package com.base.utils;

import android.content.Context;

import com.dotools.utils.AppUtils;

public class PackageUtils {
    public static boolean isInstalled(Context context, String packageName) {
        return AppUtils.isAppInstalled(context, packageName);
    }

    /** The system installer for the APK, through the app's FileProvider. */
    public static void install(Context context, String apkPath) {
        AppUtils.installApk(context, apkPath);
    }
}
