/*
 * The page calls the methods marked @JavascriptInterface on the WebView's background bridge
 * thread. Those that touch views therefore post to the UI thread, and the others only hand values
 * to the activity.
 */
package com.ralrotro.beautify.center.manager;

import android.graphics.Color;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ralrotro.beautify.center.activity.BTCMainActivity;
import com.ralrotro.beautify.center.R;

/**
 * The store page's bridge to the screen ("NativeInterface"): its tabs, title bar, share URL and
 * the switch to the local tab.
 */
public class BTCJSInterface {
	/** The page shows a second-level view: back goes to the page first. */
	public static boolean isSecondView;
	private final BTCMainActivity activity;
	private final String appName;

	public BTCJSInterface(BTCMainActivity activity, WebView webView, String appName) {
		this.activity = activity;
		this.appName = appName;
	}

	@JavascriptInterface
	public String getAppName() {
		return appName;
	}

	/** tabs: a JSON array of {titleKey, loadUrl}. */
	@JavascriptInterface
	public void setTab(String tabs) {
		activity.setTabFromJS(tabs);
	}

	@JavascriptInterface
	public void setShareUrl(String url) {
		activity.shareUrl = url;
	}

	/** color: "#rrggbb". */
	@JavascriptInterface
	public void setTitleColor(final String color) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Color.parseColor also accepts "#aarrggbb" and some colour names.
				activity.setTitleLayoutBackgroundColor(Color.parseColor(color));
			}
		});
	}

	/** Shows the second-level title bar with the view's title, or (title null) the tabs again. */
	@JavascriptInterface
	public void showSecondView(final String title) {
		// Set before posting, so the back key sees the new state at once; the views follow on the
		// UI thread.
		isSecondView = title != null;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.ll_home_title.setVisibility(isSecondView ? View.GONE : View.VISIBLE);
				activity.rl_second_title_layout.setVisibility(isSecondView ? View.VISIBLE : View.GONE);
				activity.tv_content_title.setText(title);
			}
		});
	}

	/** Opens the local tab, once the page has finished loading. */
	@JavascriptInterface
	public void switchToLocal() {
		// Checked on the bridge thread; calls made before the page has finished are ignored, not
		// retried.
		if (!activity.canGetSwitchPageAction) return;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Clicks the local tab view, so that view's own click listener does the switching.
				activity.findViewById(R.id.tv_title_local).performClick();
			}
		});
	}
}
