/*
 * Applies an image file as the system wallpaper and records its path in private preferences, which
 * getWallpaperData later compares with each listed file. The single instance holds no state of its
 * own; both methods go to the preferences file directly.
 */
package com.ralrotro.beautify.center.manager.wallpaper;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;

import com.base.utils.AppUtils;
import com.ralrotro.beautify.center.fragment.BTCWebViewFragment;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Sets an image file as the system wallpaper and remembers which one it set.
 */
public class BTCRalrotroWallpaperManager {
	private static final String PREFS = "btc_wallpaper";
	private static final String KEY_USED = "used_wallpaper";
	private static BTCRalrotroWallpaperManager instance;

	public static synchronized BTCRalrotroWallpaperManager getInstance() {
		if (instance == null) {
			instance = new BTCRalrotroWallpaperManager();
		}
		return instance;
	}

	/** Returns whether the wallpaper was set; on success the local lists are told. */
	public boolean setWallpaperAsPath(Context context, String path) {
		try (InputStream in = new FileInputStream(path)) {
			WallpaperManager.getInstance(context).setStream(in);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// The path is saved and the broadcast sent only after setStream succeeded, so a failed
		// read or write keeps the old record in place.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_USED, path).apply();
		context.sendBroadcast(new Intent(BTCWebViewFragment.ACTION_THEME_CHANGE));
		return true;
	}

	public String getUsedWallpaper() {
		return AppUtils.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_USED, null);
	}
}
