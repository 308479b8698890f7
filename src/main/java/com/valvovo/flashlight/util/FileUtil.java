package com.valvovo.flashlight.util;

import android.content.Context;

import java.io.File;

public class FileUtil {

    /** The path of the newest photo in GlobalConfig.BASE_PATH, or null if there is none. */
    public static String getMedias(Context context) {
        File[] files = new File(GlobalConfig.BASE_PATH).listFiles();
        File newest = null;
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && (newest == null || f.lastModified() > newest.lastModified())) {
                    newest = f;
                }
            }
        }
        return newest == null ? null : newest.getPath();
    }
}
