/*
 * Test helpers shared by the suites: a polling wait, lookups of the home screen's current chapter
 * page, and a JUnit rule that starts activities and tears down those still alive after each test.
 */
package com.garneria.lib.core

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.garneria.lib.core.home.ChapterFragment
import com.garneria.lib.core.home.Homescreen
import org.junit.Assert.fail
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Idles the main looper while the background tasks finish, until [condition] holds. */
fun waitUntil(condition: () -> Boolean) {
    // Up to 1000 rounds with about 10 ms of sleep each, so at least ten seconds pass before the
    // test fails.
    repeat(1000) {
        shadowOf(Looper.getMainLooper()).idle()
        // A condition that throws, for example because a view or fragment does not exist yet,
        // counts as not yet true.
        if (runCatching(condition).getOrDefault(false)) return
        Thread.sleep(10)
    }
    fail("timed out")
}

/** The pager page on screen (the resumed one) and its verses. */
fun Homescreen.page() = supportFragmentManager.fragments.filterIsInstance<ChapterFragment>().first { it.isResumed }
fun Homescreen.pageText(): TextView = page().requireView().findViewById(R.id.pageContent)

/** Starts a test's screens and destroys them after it, so no receiver of theirs outlives the test. */
class Screens : ExternalResource() {
    private val started = ArrayList<ActivityController<*>>()

    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().also { started += it }.get()

    /** The controller of a screen started here, to pause, stop and resume it as Android would. */
    fun controller(activity: Activity) = started.first { it.get() === activity }

    /** The home screen, once the chapter last read (Genesis 1 on a fresh install) shows its title and verses. */
    fun home(intent: Intent? = null): Homescreen {
        // Setting these statics before the start fixes the chapter the home screen opens on,
        // whatever an earlier test left in them.
        Homescreen.currentChapterKey = "1_1_1"
        Homescreen.currentChapterIndex = 0
        val home = start(Homescreen::class.java, intent)
        // The wait covers both the title switcher and the page text, since either may fill first.
        waitUntil { home.getSwitcherText(home.findViewById(R.id.subtitleSwitcher)).isNotEmpty() && home.pageText().text.isNotEmpty() }
        return home
    }

    // A test may already have destroyed a screen itself, so those controllers are skipped rather
    // than driven again.
    override fun after() = started.filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
}
