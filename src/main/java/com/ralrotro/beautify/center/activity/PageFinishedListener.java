/*
 * Sets canGetSwitchPageAction, which BTCJSInterface.switchToLocal checks; calls before the first
 * finished page are dropped, not queued, and the flag is never cleared here.
 */
package com.ralrotro.beautify.center.activity;

import com.ralrotro.beautify.center.fragment.BTCWebViewFragment;

/** Once the page has loaded, it may switch the screen's pages (BTCJSInterface). */
class PageFinishedListener implements BTCWebViewFragment.OnWebviewPageFinishedListener {
	private final BTCMainActivity activity;

	PageFinishedListener(BTCMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onWebviewPageFinishedListener() {
		activity.canGetSwitchPageAction = true;
	}
}
