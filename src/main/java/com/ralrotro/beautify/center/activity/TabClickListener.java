/*
 * Uses the tab view's id as its position; the view must be a TextView, or the cast throws.
 */
package com.ralrotro.beautify.center.activity;

import android.view.View;
import android.widget.TextView;

/** A title tab: shows the web page, loads the tab's page and centres the tab. */
class TabClickListener implements View.OnClickListener {
	private final BTCMainActivity activity;

	TabClickListener(BTCMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.currentPosition = v.getId();
		activity.showFragment((TextView) v, BTCMainActivity.FLAG_WEBVIEW_FRAGMENT);
		activity.loadUrl(v.getId());
		activity.slideTab(v.getId());
	}
}
