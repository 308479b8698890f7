/*
 * Writes the given giuid into the private preferences file ginsight, replacing any earlier value;
 * the eager singleton holds no state.
 */
package com.ralrotro.gexianglibrary;

import android.content.Context;

/**
 * Keeps the GInsight id (giuid) that the SDK generated for this device in the app's settings.
 */
public class GIUIDHandler {
    private static final GIUIDHandler INSTANCE = new GIUIDHandler();

    public static GIUIDHandler getInstance() {
        return INSTANCE;
    }

    public void handleGiuid(String giuid, Context context) {
        context.getSharedPreferences("ginsight", Context.MODE_PRIVATE).edit().putString("giuid", giuid).apply();
    }
}
