/*
 * Wraps SharedPreferences in typed properties: a notifications flag, the save folder path, a
 * first-launch flag and three timestamps. Every setter writes through apply(), which commits
 * asynchronously, and every getter supplies its own default when the key is missing. The
 * save-folder getter falls back to a folder under the app's external files directory and creates
 * that folder when needed.
 */
package com.app.whatsapp.status.quote.download.ui.settings

import android.content.Context
import android.content.SharedPreferences
import android.os.Environment
import androidx.preference.PreferenceManager
import com.app.whatsapp.status.quote.download.utils.now
import java.io.File
import timber.log.Timber

/**
 * By default it uses the default shared preferences, the same store a PreferenceFragmentCompat
 * reads and writes.
 */
class SettingsHelper(private val context: Context,
                     val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)) {

    companion object {
        const val FIRST_LAUNCH_KEY = "wastatus.prefs.first_launch"
        const val NOTIFICATIONS_KEY = "prefs_notifications"

        const val LAST_SCAN_KEY = "wastatus.prefs.last_scan_time"
        const val LAST_STOP_KEY = "wastatus.prefs.last_stop_time"
        const val LAST_REFRESH_KEY = "wastatus.prefs.last_refresh_time"

        /**
         * Value returned for refresh and close times that were never recorded.
         */
        const val NO_TIME = -1L
    }

    /**
     * If "Saved Statuses" exists as a folder, it is used. If it does not exist, it is created with
     * mkdir. If something else already has that name, a folder of the same name under the
     * Downloads files directory is used instead.
     */
    private fun defaultStoragePath(): File {
        var downloadDir = File(context.getExternalFilesDir(null), "Saved Statuses")

        if (downloadDir.exists() && downloadDir.isDirectory) {
            Timber.w("Saved Statuses already exists, using it")
        } else if (!downloadDir.exists()) {
            Timber.w("Saved Statuses doesn't exist, creating it (${downloadDir.mkdir()})")
        } else {
            downloadDir = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Saved Statuses")
            downloadDir.mkdirs()
            Timber.i("Using default download dir ($downloadDir)")
        }

        return downloadDir
    }

    val notificationsEnabled: Boolean
        get() = prefs.getBoolean(NOTIFICATIONS_KEY, false)

    /**
     * The default argument runs every time this is read, so the folder check and creation happen
     * even when a path is already stored; !! depends on that default never being null.
     */
    val savedStatusPath: String
        get() = prefs.getString("storage_chooser_path", defaultStoragePath().absolutePath)!!

    var firstLaunch: Boolean
        get() = prefs.getBoolean(FIRST_LAUNCH_KEY, true)
        set(value) {
            prefs.edit().putBoolean(FIRST_LAUNCH_KEY, value).apply()
        }

    /**
     * Unlike the other timestamps, a missing value returns the current time, so the first read
     * looks like a scan that just happened.
     */
    var lastScanTime: Long
        get() = prefs.getLong(LAST_SCAN_KEY, now())
        set(value) {
            prefs.edit().putLong(LAST_SCAN_KEY, value).apply()
        }

    var lastRefreshTime: Long
        get() = prefs.getLong(LAST_REFRESH_KEY, NO_TIME)
        set(value) {
            prefs.edit().putLong(LAST_REFRESH_KEY, value).apply()
        }

    var lastCloseTime: Long
        get() = prefs.getLong(LAST_STOP_KEY, NO_TIME)
        set(value) {
            prefs.edit().putLong(LAST_STOP_KEY, value).apply()
        }

}
