// Stand-in for the maker's analytics SDK (com.dot.analyticsone): hands each event on to the app's
// analytics, UMPostUtils.
package com.dot.analyticsone;

import android.content.Context;

import com.dotools.umlibrary.UMPostUtils;

public class AnalyticsOne {
    private static AnalyticsOne instance;
    private final Context context;

    private AnalyticsOne(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AnalyticsOne getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsOne(context);
        }
        return instance;
    }

    public void capture(String event) {
        UMPostUtils.INSTANCE.onEvent(context, event);
    }

    /** count: how many times the event happened. */
    public void capture(String event, int count) {
        for (int i = 0; i < count; i++) {
            capture(event);
        }
    }
}
