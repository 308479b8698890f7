/*
 * Runs on whichever thread executes it, fetching the title list from the model manager. It then
 * hands the list to TabUpdateTask on the UI thread, where views may be changed.
 */
package com.ralrotro.beautify.center.activity;

import com.base.thread.ThreadHelper;
import com.ralrotro.beautify.center.bean.BTCTitleBeanResp;

import java.util.List;

/** Reads the title tabs off the UI thread, then builds them on it. */
class LoadTitleTask implements Runnable {
	private final BTCMainActivity activity;

	LoadTitleTask(BTCMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		List<BTCTitleBeanResp> titles = activity.mModelManager.getTitleList(null);
		ThreadHelper.runOnUiThread(new TabUpdateTask(activity, titles));
	}
}
