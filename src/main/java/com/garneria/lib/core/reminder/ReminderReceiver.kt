/*
 * Handles each broadcast it gets, such as the daily one that ReminderScheduler sets, by posting
 * notification 1 titled with the app's name; the null extras mean a tap only opens the launcher
 * activity.
 */
package com.garneria.lib.core.reminder

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.garneria.lib.core.Strings
import com.garneria.lib.linkshare.invites.Utils

/** The daily alarm: reminds the user to read, opening the app. */
class ReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Utils.showNotification(context, 1, context.getString(Strings.appName), "Read today's verse", null)
    }
}
