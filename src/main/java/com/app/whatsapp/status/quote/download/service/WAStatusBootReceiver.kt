/*
 * On receiving a broadcast, starts the status watcher as a foreground service, but only when
 * notifications are enabled in SettingsHelper.
 */
package com.app.whatsapp.status.quote.download.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import com.app.whatsapp.status.quote.download.ui.settings.SettingsHelper
import org.koin.core.KoinComponent
import timber.log.Timber

class WAStatusBootReceiver : BroadcastReceiver(), KoinComponent {

    /**
     * Resolved lazily, so Koin is accessed only once a broadcast arrives.
     */
    private val rootScope by lazy { getKoin().rootScope }
    private val settingsHelper: SettingsHelper by lazy { rootScope.get<SettingsHelper>() }

    override fun onReceive(context: Context?, intent: Intent?) {
        Timber.i("boot completed (enabled=${settingsHelper.notificationsEnabled}")
        if (settingsHelper.notificationsEnabled) {
            // A null context skips the start entirely.
            context?.let {
                ContextCompat.startForegroundService(it, StatusWatcherService.intent(it))
            }
        }
    }
}
