/*
 * Keeps the language and country used to build the store page address and to test for China.
 */
package com.ralrotro.beautify.center.utils;

import android.content.Context;

import java.util.Locale;

/**
 * The language and country the store is shown for, taken from the locale at startup.
 */
public class BTCInternationalManager {
	/**
	 * Until initLocal runs, both values come from the JVM default locale taken when the class
	 * loads.
	 */
	private static String language = Locale.getDefault().getLanguage();
	private static String country = Locale.getDefault().getCountry();

	public static void initLocal(Context context) {
		// Only the first, most preferred locale of the configuration is used.
		Locale locale = context.getResources().getConfiguration().getLocales().get(0);
		language = locale.getLanguage();
		country = locale.getCountry();
	}

	/** For example "zh_CN" or "en_US". */
	public static String getLanguage_Country() {
		return language + "_" + country;
	}

	public static boolean currentCountryIsChina() {
		return "CN".equalsIgnoreCase(country);
	}
}
