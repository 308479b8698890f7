/*
 * Plain data holder with public fields and no checks.
 */
package com.ralrotro.beautify.center.bean;

/** One title tab of the store: its text and the page it loads. */
public class BTCTitleBeanResp {
	public String titleKey;
	public String loadUrl;
}
