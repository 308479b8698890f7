/*
 * Saves one URL in private shared preferences under the key "url" and reads it back, returning an
 * empty string before anything is saved.
 */
package com.dt.h5toolbox.global

import android.content.Context

object SharedPre {

    private const val PREFS_FILE = "h5_config"

    fun setCreateIconUrl(cxt: Context, url: String) {
        val settings = cxt.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        val editor = settings.edit()
        editor.putString("url", url)
        // commit writes synchronously, blocking the calling thread until the value is stored.
        editor.commit()
    }

    fun getCreateIconUrl(cxt: Context): String {
        val settings = cxt.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        return settings.getString("url", "")!!
    }
}
