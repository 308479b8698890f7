/*
 * Holds the H5 box's download folder path, computed on each read from the external storage root
 * rather than fixed at start.
 */
package com.dt.h5toolbox.global

import android.os.Environment

object Constants {
    /** Where the APKs that pages ask for are downloaded (ends with a separator). */
    val DOWNDIR: String
        get() = Environment.getExternalStorageDirectory().absolutePath + "/h5box/download/"
}
