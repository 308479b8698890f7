/*
 * Receives broadcasts, and when the intent's "action" extra names the GIUID-generated event, logs
 * the "giuid" extra and passes it with the context to the GIUIDHandler singleton.
 */
package com.ralrotro.gexianglibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class GInsightEventReceiver extends BroadcastReceiver {
    public static final String LOG_TAG = "GInsightEventReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getStringExtra("action");
        // Calling equalsIgnoreCase on the constant means a missing "action" extra gives false
        // instead of throwing.
        if ("com.getui.gis.action.GIUID_GENERATED".equalsIgnoreCase(action)) {
            String giuid = intent.getStringExtra("giuid");
            Log.i(LOG_TAG, "giuid = " + giuid);

            GIUIDHandler.getInstance().handleGiuid(giuid,context);
        }
    }
}
