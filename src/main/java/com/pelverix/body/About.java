/*
 * Lazily built process-wide singleton; the first caller's context decides, and only its
 * application context is kept.
 */
package com.pelverix.body;

import android.content.Context;
import android.content.Intent;

/** Opens the about screen (AboutActivity, which shows an IAboutView) from any module. */
public class About {
    private static About sInstance;
    private final Context mContext;

    private About(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized About getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new About(context);
        }
        return sInstance;
    }

    public void jumpAboutActivity() {
        Intent intent = new Intent(mContext, AboutActivity.class);
        // Needed because the activity is started from the application context, not from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
