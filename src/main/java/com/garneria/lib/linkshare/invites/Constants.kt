/*
 * Shared string keys. MessagingService copies every data entry into extras and reads the title and
 * message keys back out for its notification.
 */
package com.garneria.lib.linkshare.invites

/** Keys of a push message's data (also the extras of the intents that carry it) and the action of its local broadcast. */
object Constants {
    const val FIREBASE_TITLE = "title"
    const val FIREBASE_MESSAGE = "message"
    const val FIREBASE_LOCAL_BROADCAST = "com.garneria.lib.linkshare.PUSH_MESSAGE"
}
