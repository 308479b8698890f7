// Stand-in for the maker's utility library (com.dotools.utils.AppUtils): whether a package is
// installed, and the system installer for an APK file (through the app's FileProvider).
package com.dotools.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public final class AppUtils {
    private AppUtils() {
    }

    public static boolean isAppInstalled(Context context, String pkg) {
        return PackageUtils.isPkgInstalled(context, pkg);
    }

    /** Returns false when the file is missing or the installer cannot start. */
    public static boolean installApk(Context context, String path) {
        File apk = new File(path);
        if (!apk.isFile()) {
            return false;
        }
        try {
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(uri, "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
