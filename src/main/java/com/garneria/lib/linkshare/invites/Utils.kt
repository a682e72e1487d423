/*
 * Small helpers shared by the invites code and the reminder: the app's label, a dialog with one OK
 * button, and posting a notification on a single channel. ReminderReceiver and MessagingService
 * both call showNotification, with ids 1 and 2, so a reminder and a push never replace each other.
 */
package com.garneria.lib.linkshare.invites

import android.app.Activity
import android.app.AlertDialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat

object Utils {
    private const val CHANNEL = "daily_verse"

    fun getApplicationName(context: Context): String {
        return context.applicationInfo.loadLabel(context.packageManager).toString()
    }

    fun openDialog(activity: Activity, title: String?, message: String?) {
        AlertDialog.Builder(activity).setTitle(title).setMessage(message)
            .setPositiveButton(android.R.string.ok, null).show()
    }

    /** Posts notification [id]; tapping it opens the app's launcher activity with [extras]. */
    fun showNotification(context: Context, id: Int, title: String?, text: String?, extras: Bundle?) {
        // Without a launcher activity there is nothing for a tap to open, so no notification is
        // posted.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
        extras?.let { launch.putExtras(it) }
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from API 26; creating a channel again with the same id
        // does not add a second one.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL, "Daily verse", NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        // The notification id also serves as the request code, so each id keeps its own
        // PendingIntent. FLAG_UPDATE_CURRENT replaces the extras from an earlier notification with
        // the same id.
        val open = PendingIntent.getActivity(
            context, id, launch, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        manager.notify(
            id, NotificationCompat.Builder(context, CHANNEL).setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(title).setContentText(text).setContentIntent(open).setAutoCancel(true).build()
        )
    }
}
