/*
 * Opens a store listing for a package name from the application context, preferring the Play Store
 * app and falling back to a web page that any browser can open.
 */
package com.ralrotro.beautify.center.utils;

import android.content.Intent;
import android.net.Uri;

import com.base.utils.PackageUtils;
import com.ralrotro.beautify.center.BTCApplication;

public class BTCBusinessUtils {
	private static final String GOOGLE_PLAY = "com.android.vending";

	/**
	 * Opens the app's page in Google Play, or in the browser when Play is missing or
	 * browserOnly is set.
	 */
	public static void openGooglePlayByPkg(String pkg, boolean browserOnly) {
		BTCApplication app = BTCApplication.getInstance();
		Intent intent;
		if (!browserOnly && PackageUtils.isInstalled(app, GOOGLE_PLAY)) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
			intent.setPackage(GOOGLE_PLAY);
		} else {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
		}
		// The new-task flag is needed because the activity is started from the application
		// context, not from an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		app.startActivity(intent);
	}
}
