// Stand-in for the maker's analytics SDK (com.dot.analyticsone): hands each event on to the app's
// analytics, UMPostUtils.
package com.dot.analyticsone;

import android.content.Context;
import android.webkit.JavascriptInterface;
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

    /** type 1: a unique-visitor event, counted once a day; otherwise counted each time. */
    public void capture(String event, int count, int type) {
        if (type == 1) {
            android.content.SharedPreferences sp = context.getSharedPreferences("analyticsone_uv", Context.MODE_PRIVATE);
            String day = String.valueOf(System.currentTimeMillis() / 86400000L);
            if (day.equals(sp.getString(event, null))) {
                return;
            }
            sp.edit().putString(event, day).apply();
        }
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

    /** Lets the page capture events through window.AnalyticsOne.capture(event). */
    public void registerJSInterface(WebView webView, WebChromeClient client) {
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void capture(String event) {
                AnalyticsOne.this.capture(event);
            }
        }, "AnalyticsOne");
    }
}
