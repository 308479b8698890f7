/*
 * Reacts only when the intent's "reason" extra is exactly "homekey"; it sets the activity's flag
 * and never clears it, leaving that to the activity.
 */
package com.ralrotro.beautify.center.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Notes the home key, so that the page is told on return (BTCMainActivity.onResume). */
class HomeKeyEventReceiver extends BroadcastReceiver {
	private final BTCMainActivity activity;

	HomeKeyEventReceiver(BTCMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("homekey".equals(intent.getStringExtra("reason"))) {
			activity.fromHomeBack = true;
		}
	}
}
