/*
 * Static start-up and housekeeping helpers. They write the screen size and the server base into
 * the shared static Constants fields, and initialise the global ImageLoader once. They also
 * compare an app's installed version code with a given one, and name and prune downloaded APK
 * files. Names built by getMD5APKName end in ".apk", which is the suffix clearCacheDownloadAPK
 * filters on.
 */
package com.dt.idobox.global;

import android.content.Context;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;

public class IUtils {

    /**
     * Copies the pixel size of the current display into Constants; the values follow the
     * orientation at call time and are not refreshed on rotation here.
     */
    public static void initScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Constants.SCREEN_WIDTH = dm.widthPixels;
        Constants.SCREEN_HEIGHT = dm.heightPixels;
    }

    /**
     * Sets Constants.SERVER: the preference "box_server" of "ido_global_config" when one is set,
     * else the manifest meta-data IDO_BOX_SERVER.
     */
    public static void initBoxServerUrlVersion(Context context) {
        String server = GlobalConfigMgr.getSetting(context, "box_server", "IDO_BOX_SERVER", null);
        if (server != null) {
            // A trailing slash is added when missing because request URLs are built as SERVER +
            // "service/..."; a null setting leaves SERVER as it was.
            Constants.SERVER = server.endsWith("/") ? server : server + "/";
        }
    }

    public static void initImageLoaderConfig(Context context) {
        // The isInited check makes repeated calls no-ops, and the application context keeps an
        // activity passed in from being held by the global loader.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    /** True when the app is installed with a lower version code than versionCode. */
    public static boolean isNewUpdate(Context context, String packageName, String versionCode) {
        try {
            // Any failure returns false, such as the package not being installed, a null
            // versionCode or one that is not a number. Example: installed 5 and " 6 " trims to 6,
            // and 6 > 5 gives true.
            int installed = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
            return Integer.parseInt(versionCode.trim()) > installed;
        } catch (Exception e) {
            return false;
        }
    }

    /** The file name of a downloaded APK: the MD5 of package and version. */
    public static String getMD5APKName(String packageName, String version) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest((packageName + version).getBytes("UTF-8"));
            // BigInteger(1, ...) reads the digest as positive and %032x pads leading zeros, so the
            // name is always 32 hex digits plus ".apk"; if MD5 or UTF-8 is unavailable, the plain
            // concatenation is used.
            return String.format("%032x", new BigInteger(1, md5)) + ".apk";
        } catch (Exception e) {
            return packageName + version + ".apk";
        }
    }

    /** Deletes the APKs in Constants.DOWNDIR older than CACHEAPKTIME, then the oldest while over CACHEAPKSIZE. */
    public static void clearCacheDownloadAPK() {
        File[] files = new File(Constants.DOWNDIR).listFiles((dir, name) -> name.endsWith(".apk"));
        if (files == null) {
            return;
        }
        // Oldest first, so when the size limit forces deletions the oldest files go first.
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        long now = System.currentTimeMillis();
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        for (File f : files) {
            long length = f.length();
            // A file goes when it is older than CACHEAPKTIME or the running total still exceeds
            // CACHEAPKSIZE. The total only drops when delete succeeds, and it uses the length read
            // before deleting. Example: three files of 40 with a limit of 100 give a total of 120;
            // the oldest is deleted, 80 is left, and the others stay unless too old.
            if ((now - f.lastModified() > Constants.CACHEAPKTIME || total > Constants.CACHEAPKSIZE) && f.delete()) {
                total -= length;
            }
        }
    }
}
