package com.dt.h5toolbox.global

import android.content.Context
import android.content.SharedPreferences

object SharedPre {

    private var PREFS_FILE: String = "h5_config"

    fun setCreateIconUrl(cxt: Context, url: String) {
        // Mode 0 is MODE_PRIVATE, so only this app can read the file.
        val settings: SharedPreferences = cxt.getSharedPreferences(PREFS_FILE, 0)
        val editor = settings.edit()
        editor.putString("url", url)
        // commit writes to disk synchronously, so the calling thread waits until the URL is
        // stored.
        editor.commit()
    }

    fun getCreateIconUrl(cxt: Context): String {
        val settings: SharedPreferences = cxt.getSharedPreferences(PREFS_FILE, 0)
        return settings.getString("url", "")!!
    }
}
