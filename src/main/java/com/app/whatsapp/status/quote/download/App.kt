/*
 * Sets up app-wide services at process start and records when the app leaves the foreground.
 * onCreate starts Koin, stores preference defaults and, if notifications are on, starts the status
 * watcher. The process stop callback saves the close time through the same injected settings
 * helper.
 */
package com.app.whatsapp.status.quote.download

import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication
import androidx.preference.PreferenceManager
import com.app.whatsapp.status.quote.download.di.appModule
import com.app.whatsapp.status.quote.download.service.StatusWatcherService
import com.app.whatsapp.status.quote.download.ui.settings.SettingsHelper
import com.app.whatsapp.status.quote.download.utils.functions.F
import com.app.whatsapp.status.quote.download.utils.now
import com.app.whatsapp.status.quote.download.utils.reusables.Gradients
import org.koin.android.ext.android.inject
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import timber.log.Timber

class App : MultiDexApplication(), LifecycleObserver {

    /**
     * Resolved lazily from Koin on first use, so it must not be read before startKoin runs in
     * onCreate.
     */
    private val settingsHelper: SettingsHelper by inject()

    override fun onCreate() {
        super.onCreate()
        Gradients = F.readGradients(this)
        Timber.plant(Timber.DebugTree())
        startKoin {
            androidLogger()
            androidContext(this@App)
            modules(appModule)
        }
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        // Passing false writes defaults only for keys never set, and this runs before the
        // notifications check so any XML default is already stored.
        PreferenceManager.setDefaultValues(
            this,
            R.xml.root_preferences,
            false,
        )
        if (settingsHelper.notificationsEnabled)
            ContextCompat.startForegroundService(this, StatusWatcherService.intent(this))
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForegrounded() {
    }

    /**
     * The process lifecycle sends this once the app as a whole leaves the foreground, not on each
     * activity change.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackgrounded() {
        Timber.d("Persisting stop time")
        settingsHelper.lastCloseTime = now()
    }

}
