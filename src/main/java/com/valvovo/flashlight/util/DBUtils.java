package com.valvovo.flashlight.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

public class DBUtils {

    /** The file path of the newest image in the MediaStore image table, or null. */
    public static String getImageUri(Context context) {
        String path = null;
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}
