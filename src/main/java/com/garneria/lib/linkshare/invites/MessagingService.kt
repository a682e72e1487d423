/*
 * Handles the push messaging callbacks. New registration tokens go to InviteSdkManager, and each
 * message's data map is copied into an intent's extras before it is delivered.
 */
package com.garneria.lib.linkshare.invites

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * A push reaches the open home screen as a local broadcast; with no screen listening it becomes a
 * notification whose launch intent carries the same extras.
 */
class MessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        InviteSdkManager.saveToken(token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val intent = Intent(Constants.FIREBASE_LOCAL_BROADCAST)
        message.data.forEach { (key, value) -> intent.putExtra(key, value) }
        // sendBroadcast returns false when no registered receiver matches the action; in that case
        // the message falls back to notification 2, with the same title and message keys.
        if (!LocalBroadcastManager.getInstance(this).sendBroadcast(intent)) {
            val data = message.data
            Utils.showNotification(this, 2, data[Constants.FIREBASE_TITLE], data[Constants.FIREBASE_MESSAGE], intent.extras)
        }
    }
}
