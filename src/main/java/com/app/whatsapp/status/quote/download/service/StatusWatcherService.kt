/*
 * Foreground service that polls each status provider's folder every five seconds. For any provider
 * with files modified since the previous scan, it posts a notification and an EventBus
 * NewStatusEvent. A java.util.Timer triggers each poll, and the poll moves the directory work into
 * a coroutine on Dispatchers.IO, scoped to the service's Job. The scan start point is kept in
 * settingsHelper.lastScanTime. Without storage permission the service stops itself in onCreate,
 * and each tick is also skipped.
 */
package com.app.whatsapp.status.quote.download.service

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.app.whatsapp.status.quote.download.data.StatusProvider
import com.app.whatsapp.status.quote.download.getThreadName
import com.app.whatsapp.status.quote.download.notification.NotificationHelper
import com.app.whatsapp.status.quote.download.ui.settings.SettingsHelper
import com.app.whatsapp.status.quote.download.utils.createFullInternalStorageFile
import com.app.whatsapp.status.quote.download.utils.isIGV
import com.app.whatsapp.status.quote.download.utils.now
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject
import permissions.dispatcher.PermissionUtils
import timber.log.Timber
import java.io.File
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class StatusWatcherService : Service(), CoroutineScope {

    private val job = Job()
    private val notificationHelper: NotificationHelper by inject()
    internal val settingsHelper: SettingsHelper by inject()

    private val timer = Timer("FileObserverTimer")

    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main


    internal fun hasStoragePermissions(): Boolean = PermissionUtils.hasSelfPermissions(
        this,
        WRITE_EXTERNAL_STORAGE,
        READ_EXTERNAL_STORAGE
    )

    private val timerTask = object : TimerTask() {

        // Runs on the timer thread, which only checks permission and launches; all file access
        // happens on Dispatchers.IO.
        override fun run() {
            if (!hasStoragePermissions()) {
                return
            }
            launch(Dispatchers.IO) {
                Timber.d("Scanning for new files ${getThreadName()}")
                // A missing or unreadable folder makes listFiles return null, which is treated as
                // no files.
                StatusProvider.values().forEach { provider ->
                    val files = provider.path.createFullInternalStorageFile()
                        .listFiles { file -> file.isIGV() } ?: emptyArray()
                    // find newer files
                    val newestFiles = files.filterTo(arrayListOf<File>()) { file ->
                        file.lastModified() >= settingsHelper.lastScanTime
                    }
                    // One event per provider per tick, however many files are new. For example,
                    // with lastScanTime 1000, files stamped 999 and 1000 give one event, because
                    // 1000 >= 1000.
                    if (newestFiles.isNotEmpty()) {
                        handleFileEvent(NewStatusEvent(provider))
                    } else {
                        Timber.d("No new files for provider $provider")
                    }
                }
                // Written once per tick after all providers are checked, so every provider
                // compares against the same previous timestamp.
                settingsHelper.lastScanTime = now()
            }
        }
    }

    private fun watchWaDirs() {
        // Initial delay 0 runs the first scan at once; after that, runs are spaced 5000 ms apart
        // from their scheduled start times.
        timer.scheduleAtFixedRate(timerTask, 0, TimeUnit.SECONDS.toMillis(5))
    }

    /**
     * Called from the IO coroutine, so the notification and the EventBus post both happen off the
     * main thread.
     */
    internal fun handleFileEvent(statusEvent: NewStatusEvent) {
        Timber.d("event: $statusEvent, ${getThreadName()}")
        showNotification(statusEvent)
        EventBus.getDefault().post(statusEvent)
    }


    private fun showNotification(statusEvent: NewStatusEvent) {
        notificationHelper.showNotificationForEvent(statusEvent)
    }

    override fun onCreate() {
        if (!hasStoragePermissions()) {
            stopSelf()
        } else {
            watchWaDirs()
        }
    }

    override fun onDestroy() {
        // Cancelling the Job stops any running scan, and cancelling the timer stops further ticks.
        job.cancel()
        timer.cancel()
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Promotes the service to the foreground on every start command, as required after
        // startForegroundService from the boot receiver. START_STICKY asks the system to recreate
        // the service if it is killed.
        startForeground(NotificationHelper.FG_NOTIFICATION_ID, notificationHelper.createFgNotification())
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    companion object {
        @JvmStatic
        fun intent(context: Context): Intent {
            return Intent(context, StatusWatcherService::class.java)
        }
    }
}
