/*
 * Process-wide static flag written by LocalWallpaperAdapter.setEditMode; it starts false.
 */
package com.ralrotro.beautify.center.local;

/** Whether the local wallpaper page is in delete mode (read by the back key). */
public class LocalWallpaperState {
	public static boolean isEditing;
}
