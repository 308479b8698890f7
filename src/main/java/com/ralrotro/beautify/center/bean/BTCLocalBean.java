/*
 * Plain mutable item of the local grids; the adapters flip its flags in place, so changes show
 * once the item is rebound.
 */
package com.ralrotro.beautify.center.bean;

/**
 * One item of the local lists. style: 10 a lock-screen theme zip, 11 the default lock-screen
 * theme, 20 a wallpaper image file.
 */
public class BTCLocalBean {
	public int style;
	/**
	 * Image file shown by the wallpaper grid; the lock-screen grid ignores it.
	 */
	public String imagePath;
	/** A theme zip's name without ".zip"; the lock-screen app applies it by this name. */
	public String themePackageName;
	/** The item in use now. */
	public boolean isSelected;
	/** Chosen for deletion in delete mode. */
	public boolean deleteSelected;
}
