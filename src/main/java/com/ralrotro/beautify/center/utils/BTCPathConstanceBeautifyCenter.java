/*
 * Sets the wallpaper folder path and creates it and the theme zip folder; WALLPAPER_PATH stays
 * null until init runs, which sortedFiles turns into an empty list.
 */
package com.ralrotro.beautify.center.utils;

import android.os.Environment;

import com.base.theme.ThemeConstants;

import java.io.File;

/**
 * Where the module keeps its files on external storage: the wallpapers it lists and sets, and
 * the lock-screen theme zips (ThemeConstants).
 */
public class BTCPathConstanceBeautifyCenter {
	public static String WALLPAPER_PATH;

	public static void init() {
		WALLPAPER_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ralrotro/wallpaper/";
		new File(WALLPAPER_PATH).mkdirs();
		new File(ThemeConstants.THEME_ZIP_PATH).mkdirs();
	}
}
