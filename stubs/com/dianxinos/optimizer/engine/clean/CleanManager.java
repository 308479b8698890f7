// Stand-in for the DU clean engine's CleanManager (not served): starts junk scans (ScanTask) and
// cleans the app cache that the last scan found.
package com.dianxinos.optimizer.engine.clean;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class CleanManager {
    private static CleanManager instance;
    final Context context;
    /** What the last finished scan found; beginClean deletes its APP_CACHE items. */
    volatile List<ScanResult> lastResults = new ArrayList<>();

    private CleanManager(Context context) {
        this.context = context;
    }

    public static synchronized CleanManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new CleanManager(app);
        }
        return instance;
    }

    /** Scans the given categories on a new thread; callbacks come through handler, or on that thread when null. */
    public ScanTask startScan(ScanType[] types, ScanListener listener, Handler handler) {
        ScanTask task = new ScanTask(this, types, listener, handler);
        task.start();
        return task;
    }

    public static void beginClean(Context context) {
        CleanManager manager = getInstance(context);
        for (ScanResult result : manager.lastResults) {
            if (result.type == ScanType.APP_CACHE) {
                result.clean(context);
            }
        }
        manager.lastResults = new ArrayList<>();
    }
}
