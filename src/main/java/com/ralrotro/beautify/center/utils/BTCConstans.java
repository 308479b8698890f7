/*
 * Holds fixed keys and addresses for the store module: the native ad slot ids and the base of the
 * web store page.
 */
package com.ralrotro.beautify.center.utils;

public class BTCConstans {
	/** GDT ids of the module's native ad slot. */
	public static final String APPID = "btc_app_id";
	public static final String NativePosID = "btc_native_pos_id";
	/** The store's server, on this machine. */
	public static final String SERVER = "http://127.0.0.1:8080/";
	/** The web store page; the language-country code follows, then "&appName=...". */
	public static final String WALL_PAGER_PATH = SERVER + "beautifycenter/index.html?languageCode=";
}
