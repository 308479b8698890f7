/*
 * Commits a preferences editor's pending changes with apply, which updates memory at once and
 * writes to disk in the background.
 */
package com.daldavel.library.prefs

import android.content.SharedPreferences

/**
 * Saves an editor's changes for the prefs classes of this package.
 */
object EditorSaver {

    fun save(editor: SharedPreferences.Editor) {
        editor.apply()
    }
}
