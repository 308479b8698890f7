/*
 * Owns the one process-wide DownloadManager, created lazily by the synchronized getter, which also
 * starts this service the first time. The service does no work itself: it cannot be bound and asks
 * to be recreated when killed. Every getter call also makes sure the APK folder exists and points
 * Constants.DOWNDIR at it.
 */
package com.dt.idobox.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.dt.idobox.global.Constants;

import java.io.File;

/** Keeps the box's downloads running while no box screen is open; holds the one DownloadManager. */
public class DownloadService extends Service {
    private static DownloadManager sDownloadManager;

    public static synchronized DownloadManager getDownloadManager(Context context) {
        if (sDownloadManager == null) {
            // Built from the first caller's context; DownloadManager keeps only that context's
            // application context.
            sDownloadManager = new DownloadManager(context);
            try {
                // A failed service start, such as one refused while the app is in the background,
                // is only logged; the manager is still returned.
                context.startService(new Intent(context, DownloadService.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The app-specific external folder apk, or files/apk in internal storage when external
        // storage is unavailable.
        File dir = context.getExternalFilesDir("apk");
        if (dir == null) dir = new File(context.getFilesDir(), "apk");
        // The mkdirs result is ignored; an existing folder is fine.
        dir.mkdirs();
        // Set on every call, so DOWNDIR stays empty until the manager is first fetched.
        Constants.DOWNDIR = dir.getAbsolutePath() + "/";
        return sDownloadManager;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, then with a
        // null intent.
        return START_STICKY;
    }
}
