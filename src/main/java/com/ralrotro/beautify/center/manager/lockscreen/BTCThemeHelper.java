/*
 * Builds the item lists for the local wallpaper and lock-screen theme screens from two storage
 * folders, marking the entry that matches what is recorded as in use. Both list methods go through
 * sortedFiles, so a missing folder or a null path leaves only the fixed entries, and items follow
 * File's path order.
 */
package com.ralrotro.beautify.center.manager.lockscreen;

import com.base.theme.ThemeConstants;
import com.ralrotro.beautify.center.bean.BTCLocalBean;
import com.ralrotro.beautify.center.manager.wallpaper.BTCRalrotroWallpaperManager;
import com.ralrotro.beautify.center.utils.BTCPathConstanceBeautifyCenter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Reads the local lists from storage: wallpaper images and lock-screen theme zips.
 */
public class BTCThemeHelper {

	/** The image files of the wallpaper folder (style 20); the one in use is selected. */
	public static ArrayList<BTCLocalBean> getWallpaperData() {
		ArrayList<BTCLocalBean> list = new ArrayList<>();
		String used = BTCRalrotroWallpaperManager.getInstance().getUsedWallpaper();
		for (File f : sortedFiles(BTCPathConstanceBeautifyCenter.WALLPAPER_PATH)) {
			// Lower-casing makes the extension test case-insensitive, so PHOTO.JPG is listed too.
			String name = f.getName().toLowerCase();
			if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".webp")) {
				BTCLocalBean bean = new BTCLocalBean();
				bean.style = 20;
				bean.imagePath = f.getAbsolutePath();
				bean.isSelected = bean.imagePath.equals(used);
				list.add(bean);
			}
		}
		return list;
	}

	/** The default theme (style 11) followed by the theme zips (style 10). */
	public static ArrayList<BTCLocalBean> getThemeData() {
		ArrayList<BTCLocalBean> list = new ArrayList<>();
		String used = BTCThemeUtils.getUsedTheme();
		BTCLocalBean def = new BTCLocalBean();
		def.style = 11;
		// The default entry is selected only when no theme is recorded; a recorded name with no
		// matching zip leaves every entry unselected.
		def.isSelected = used == null;
		list.add(def);
		for (File f : sortedFiles(ThemeConstants.THEME_ZIP_PATH)) {
			if (f.getName().endsWith(".zip")) {
				BTCLocalBean bean = new BTCLocalBean();
				bean.style = 10;
				// The base name drops only the last extension, so a.b.zip gives a.b.
				bean.themePackageName = f.getName().substring(0, f.getName().lastIndexOf("."));
				bean.isSelected = bean.themePackageName.equals(used);
				list.add(bean);
			}
		}
		return list;
	}

	private static File[] sortedFiles(String dir) {
		File[] files = dir == null ? null : new File(dir).listFiles();
		if (files == null) return new File[0];
		Arrays.sort(files);
		return files;
	}

	/** Deletes a file or a folder with all it holds. */
	public static void deleteFile(File file) {
		// Children are deleted first because File.delete removes a folder only when it is empty; a
		// plain file lists as null and is deleted directly.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) deleteFile(child);
		}
		file.delete();
	}
}
