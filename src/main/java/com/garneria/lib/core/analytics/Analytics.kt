/*
 * Routes page events and exceptions to Firebase through one companion object: page events become
 * an event name "<page>_activity:<event>", and exceptions also go to Crashlytics.
 */
package com.garneria.lib.core.analytics

import android.os.Bundle
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import com.garneria.lib.core.Icons
import com.garneria.lib.core.Strings
import com.garneria.lib.core.bookmarks.BookmarksFragment
import com.garneria.lib.core.contact.ContactUsFragment
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.ktx.Firebase

class Analytics {
    /**
     * iconRes is a bare constructor parameter, not a property, so it can't be read from outside.
     */
    enum class FragmentTarget(val fragmentClass: Class<out Fragment>, iconRes: Int, @StringRes val labelRes: Int) {
        BOOKMARK_FRAGMENT(BookmarksFragment::class.java, Icons.bookmark, Strings.bookmarks),
        CONTACT_US(ContactUsFragment::class.java, 0, Strings.contactUs)
    }

    enum class ShareMode(val label: String) {
        NONE(""),
        SHARE_TYPE("Share"),
        COPY_TYPE("Copy")
    }

    companion object Logger {
        // Kotlin callers write Analytics.instance.logEvent(page, event); Java reads the two
        // FragmentTarget values as static fields.
        val instance get() = this
        @JvmField val BOOKMARK_FRAGMENT = FragmentTarget.BOOKMARK_FRAGMENT
        @JvmField val CONTACT_US = FragmentTarget.CONTACT_US

        @JvmStatic
        fun logEvent(page: String, eventName: String) = logPageEvent(page, eventName)


        /**
         * bundle defaults to null, so the event carries no parameters.
         */
        fun logEvent(eventName: String, bundle: Bundle? = null) {
            Firebase.analytics.logEvent(eventName, bundle)
        }


        fun logPageEvent(page: String, eventName: String) {
            // For example, page "home" with event "open" logs "home_activity:open".
            logEvent("${page}_activity:${eventName}")
        }


        fun logException(page: String, e: Exception?) {
            // A null exception is dropped without any event or Crashlytics record.
            if (e == null) return
            // The name embeds e.cause rather than e itself, so an exception without a cause logs
            // "...:exception:null".
            logEvent("${page}_activity:exception:${e.cause}")
            FirebaseCrashlytics.getInstance().recordException(e)
        }

    }
}
