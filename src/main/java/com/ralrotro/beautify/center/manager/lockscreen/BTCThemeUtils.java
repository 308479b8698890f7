/*
 * Reads the recorded lock-screen theme name from the shared settings under the key used_theme.
 */
package com.ralrotro.beautify.center.manager.lockscreen;

import com.base.prefs.SettingsPrefs;

public class BTCThemeUtils {
	/** The identifier of the lock-screen theme in use, as the settings hold it; null if none. */
	public static String getUsedTheme() {
		return SettingsPrefs.getString("used_theme", null);
	}
}
