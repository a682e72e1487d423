/*
 * Registers one repeating, inexact alarm that wakes the device and broadcasts to ReminderReceiver
 * every day, starting at the next 7:00 local time. Instances come only from getInstance, which
 * keeps the application context so no activity is held.
 */
package com.garneria.lib.core.reminder

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import java.util.Calendar

class ReminderScheduler private constructor(private val context: Context) {

    /** Sets the daily alarm for 7:00; unless [replace], an alarm already set is kept. */
    fun scheduleDailyReminder(replace: Boolean) {
        val intent = Intent(context, ReminderReceiver::class.java)
        val immutable = PendingIntent.FLAG_IMMUTABLE
        // With FLAG_NO_CREATE, getBroadcast returns an existing matching PendingIntent, or null
        // without creating one, so a non-null result is taken to mean the alarm is already set.
        if (!replace && PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE or immutable) != null) {
            return
        }
        val operation = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or immutable)
        val first = Calendar.getInstance()
        first.set(Calendar.HOUR_OF_DAY, 7)
        first.set(Calendar.MINUTE, 0)
        first.set(Calendar.SECOND, 0)
        // For example, at 9:30 today's 7:00 has already passed, so the first alarm moves to 7:00
        // tomorrow; at 6:00 it stays today.
        if (first.timeInMillis <= System.currentTimeMillis()) {
            first.add(Calendar.DAY_OF_MONTH, 1)
        }
        (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).setInexactRepeating(
            AlarmManager.RTC_WAKEUP, first.timeInMillis, AlarmManager.INTERVAL_DAY, operation
        )
    }

    companion object {
        @JvmStatic
        fun getInstance(context: Context) = ReminderScheduler(context.applicationContext)
    }
}
