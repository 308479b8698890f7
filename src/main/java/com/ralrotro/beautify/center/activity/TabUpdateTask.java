/*
 * Must run on the UI thread. It removes only the old tab views from ll_title_layout, keeping other
 * children, then stores the new list for initTitleView to build from.
 */
package com.ralrotro.beautify.center.activity;

import android.widget.TextView;

import com.ralrotro.beautify.center.bean.BTCTitleBeanResp;

import java.util.List;

/** Replaces the title tabs with those the page sent. */
class TabUpdateTask implements Runnable {
	private final BTCMainActivity activity;
	private final List<BTCTitleBeanResp> titles;

	TabUpdateTask(BTCMainActivity activity, List<BTCTitleBeanResp> titles) {
		this.activity = activity;
		this.titles = titles;
	}

	@Override
	public void run() {
		// Null before the first build, so there is nothing to remove.
		if (activity.textViewList != null) {
			for (TextView tab : activity.textViewList) activity.ll_title_layout.removeView(tab);
		}
		activity.titleBeanList = titles;
		activity.initTitleView();
	}
}
