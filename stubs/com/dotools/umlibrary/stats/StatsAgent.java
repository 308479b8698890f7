// Stand-in for the maker's older stats facade (com.dotools.umlibrary.stats.StatsAgent): hands each
// call on to UMPostUtils, the app's analytics.
package com.dotools.umlibrary.stats;

import android.content.Context;

import com.dotools.umlibrary.UMPostUtils;

public final class StatsAgent {
    private StatsAgent() {
    }

    public static void onEvent(Context context, String eventId) {
        UMPostUtils.INSTANCE.onEvent(context, eventId);
    }

    public static void onResume(Context context) {
        UMPostUtils.INSTANCE.onActivityResume(context);
    }

    public static void onPause(Context context) {
        UMPostUtils.INSTANCE.onActivityPause(context);
    }
}
