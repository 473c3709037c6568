/*
 * Wraps one private SharedPreferences file of strings. A missing key reads as null.
 */
package com.app.whatsapp.status.quote.download.utils

import android.content.Context

private const val PREFS_NAME = "wastatus.quote_prefs"

/**
 * Small string store of the quote screen (its language).
 */
class SharedPreference(context: Context) {

    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun getValueString(key: String): String? = prefs.getString(key, null)

    /**
     * apply updates memory at once and writes to disk later.
     */
    fun saveString(key: String, value: String) = prefs.edit().putString(key, value).apply()
}
