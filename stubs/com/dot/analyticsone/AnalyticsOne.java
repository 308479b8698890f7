// Stand-in for the maker's analytics SDK (com.dot.analyticsone): hands each event on to the app's
// analytics, UMPostUtils.
package com.dot.analyticsone;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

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

    /** type: the kind of count (1 for a unique visitor); the events go on as counted. */
    public void capture(String event, int count, int type) {
        capture(event, count);
    }

    public void pageResume(Context context, String page) {
        UMPostUtils.INSTANCE.onPageStart(page);
    }

    public void pagePause(Context context, String page) {
        UMPostUtils.INSTANCE.onPageEnd(page);
    }

    public void sessionResume(Context context) {
        UMPostUtils.INSTANCE.onActivityResume(context);
    }

    public void sessionPause(Context context) {
        UMPostUtils.INSTANCE.onActivityPause(context);
    }

    /** The pages' own events: none are sent by this stand-in. */
    public void registerJSInterface(WebView webView, WebChromeClient client) {
    }
}
