/*
 * Builds and posts this app's notifications on a single channel: one for the foreground watcher
 * service and one for each provider that has new statuses. Constructing the helper registers the
 * channel on Oreo or higher, so the channel exists before anything is posted. Every builder comes
 * from newBuilder, which gives the same channel ID, small icon and primary colour. Both
 * notifications open MainActivity in a fresh task through appLaunchPendingIntent.
 */
package com.app.whatsapp.status.quote.download.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.app.whatsapp.status.quote.download.R
import com.app.whatsapp.status.quote.download.service.NewStatusEvent
import com.app.whatsapp.status.quote.download.ui.main.MainActivity
import com.app.whatsapp.status.quote.download.utils.color
import com.app.whatsapp.status.quote.download.utils.isOreoOrHigher

class NotificationHelper(private val context: Context) {

    private val notificationManager: NotificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    init {
        if (isOreoOrHigher()) {
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }

    fun showNotification(id: Int, notification: Notification) {
        notificationManager.notify(id, notification)
    }



    /**
     * Used for the watcher service's startForeground call; its content text comes from the
     * bg_notification_content resource under the foreground title.
     */
    fun createFgNotification(): Notification {
        val builder = newBuilder()
            .setContentTitle(context.getString(R.string.fg_notification_title))
            .setContentText(context.getString(R.string.bg_notification_content))
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(appLaunchPendingIntent())
        return builder.build()
    }

    fun showNotificationForEvent(statusEvent: NewStatusEvent) {
        val builder = newBuilder()
            .setContentTitle(context.getString(R.string.fg_notification_title))
            .setContentText(context.getString(R.string.new_status_notif_text))
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(appLaunchPendingIntent())
        val notif = builder.build()
        // Keying the ID on the provider means repeated events for the same provider update one
        // notification instead of stacking new ones.
        showNotification(statusEvent.provider.notificationId, notif)
    }



    /**
     * Builds a new NotificationChannel object on each access and needs API 26. Within this class
     * it is read only from init, which checks isOreoOrHigher first.
     */
    val notificationChannel: NotificationChannel
        get() {
            val name = context.getString(R.string.notification_channel_title)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val notificationChannel =
                NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance)
            notificationChannel.description = context.getString(R.string.notification_channel_desc)
            return notificationChannel
        }

    fun appLaunchPendingIntent(): PendingIntent {
        val intent = Intent(context, MainActivity::class.java)
        // Clear any existing task and start the app in a fresh one
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // With request code 0 and an equal Intent on every call, the system returns the same
        // PendingIntent token each time.
        return PendingIntent.getActivity(context, 0, intent, 0)
    }

    private fun newBuilder(): NotificationCompat.Builder {
        return NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_statuses)
            .setColor(context.color(R.color.colorPrimary))
    }

    companion object {
        const val NOTIFICATION_CHANNEL_ID = "wastatus.notification.NotificationHelper.WA_CHANNEL"
        /**
         * Fixed ID for the service's foreground notification; provider notification IDs must
         * differ from it or they would replace it.
         */
        const val FG_NOTIFICATION_ID = 1710
    }
}
