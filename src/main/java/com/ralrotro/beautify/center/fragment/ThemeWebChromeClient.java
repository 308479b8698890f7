/*
 * Writes straight to the fragment's progressbar field, so the bar must exist before the page
 * loads. Values run from 0 to 100, and the bar hides only at 100.
 */
package com.ralrotro.beautify.center.fragment;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** Shows the page's load progress in the fragment's progress bar. */
class ThemeWebChromeClient extends WebChromeClient {
	private final BTCWebViewFragment fragment;

	ThemeWebChromeClient(BTCWebViewFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		fragment.progressbar.setProgress(newProgress);
		fragment.progressbar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
		super.onProgressChanged(view, newProgress);
	}
}
