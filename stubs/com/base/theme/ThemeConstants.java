// Stand-in for the maker's base library (com.base.theme): where the lock-screen theme zips live
// on external storage.
package com.base.theme;

import android.os.Environment;

public class ThemeConstants {
    public static final String THEME_ZIP_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/iDoLockscreen/theme/";
}
