/*
 * Keeps splash-screen state in the private "dotools_config" SharedPreferences: an index, a
 * show-time string, a first-time flag and a show count. Each setter writes one key through an
 * editor passed to EditorSaver.save, and each getter reads that key with a fallback default.
 */
package com.daldavel.library.prefs

import android.content.Context

object SplashPrefs {

    /**
     * Every accessor opens this one file, so renaming it loses previously stored values.
     */
    private var prefsName: String = "dotools_config"

    fun setLunboIndex(cxt: Context, index: Int) {
        EditorSaver.save(cxt.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putInt("splashlunbo_index", index))
    }

    fun getLunboIndex(cxt: Context): Int {
        // Reads 0 until an index has been saved.
        return cxt.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt("splashlunbo_index", 0)
    }

    fun setShowTime(cxt: Context, time: String) {
        EditorSaver.save(cxt.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString("splash_showtime", time))
    }

    fun getShowTime(cxt: Context): String {
        return cxt.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString("splash_showtime", "")!!
    }

    fun setFirstTime(cxt: Context, firstTime: Boolean) {
        EditorSaver.save(cxt.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putBoolean("splash_firsttime", firstTime))
    }

    fun isFirstTime(cxt: Context): Boolean {
        // Defaults to true, so callers see a first run until setFirstTime(cxt, false) is stored.
        return cxt.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean("splash_firsttime", true)
    }

    fun setShowCount(cxt: Context, count: Int) {
        EditorSaver.save(cxt.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putInt("splash_showcount", count))
    }

    fun getShowCount(cxt: Context): Int {
        return cxt.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt("splash_showcount", 0)
    }
}
