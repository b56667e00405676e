/*
 * Reuses one instance built on the application context, so no activity is held; nightMode reads
 * and writes one saved flag, and refreshTheme must be called after a change for AppCompat to
 * switch modes.
 */
package com.selvito.lavozdelcaribefm.utils

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate

/** The day/night choice, kept in SharedPreferences and applied through AppCompatDelegate. */
class ThemeSettings private constructor(context: Context) {
    private val prefs = context.getSharedPreferences("theme_settings", Context.MODE_PRIVATE)

    var nightMode: Boolean
        get() = prefs.getBoolean("nightMode", false)
        set(value) = prefs.edit().putBoolean("nightMode", value).apply()

    fun refreshTheme() {
        AppCompatDelegate.setDefaultNightMode(if (nightMode) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO)
    }

    companion object {
        private var instance: ThemeSettings? = null

        fun getInstance(context: Context): ThemeSettings =
            instance ?: ThemeSettings(context.applicationContext).also { instance = it }
    }
}
