/*
 * Drives the daily-verse feature end to end. A push intent with a title and a message opens the
 * home screen, and its save dialog stores the message as the daily verse, shown on home and at the
 * head of DailyVersesActivity's list. Other tests seed DailyVerseRepository directly, promote a
 * listed verse and copy it through the row menu. They also hand the push to MessagingService to
 * check the notification's launch intent, and fire the daily alarm that the first home start
 * schedules. The Screens rule starts the activities, and waitUntil polls until the asynchronous
 * loads show.
 */
package com.garneria.lib.core.dailyverse

import android.app.AlarmManager
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garneria.lib.core.R
import com.garneria.lib.core.Screens
import com.garneria.lib.core.home.Homescreen
import com.garneria.lib.core.intro.FirstActivity
import com.garneria.lib.core.waitUntil
import com.garneria.lib.linkshare.invites.Constants
import com.garneria.lib.linkshare.invites.MessagingService
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DailyVerseTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Verses are stored as "reference - text". The list titles a row with the part before the
     * hyphen, as the expected title "John 3:16" shows.
     */
    private val verse = "John 3:16 - For God so loved the world"
    private val psalm = "Psalm 23:1 - The Lord is my shepherd"
    /**
     * The same intent serves as a home-screen launch and as the message given to MessagingService.
     * Its title "Today" is how saveDialog picks the right dialog.
     */
    private val push = Intent(app, Homescreen::class.java)
        .putExtra(Constants.FIREBASE_TITLE, "Today").putExtra(Constants.FIREBASE_MESSAGE, verse)

    @get:Rule val screens = Screens()

    private fun listScreen() = screens.start(DailyVersesActivity::class.java)

    /**
     * Looks through every dialog shown so far and returns the first alert whose title is the push
     * title. first() throws when no such dialog exists.
     */
    private fun saveDialog() =
        ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().first { shadowOf(it).title.toString() == "Today" }

    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * getChildAt returns the attached row view at that index, so rows are counted from the top of
     * what is laid out.
     */
    private fun row(list: DailyVersesActivity, index: Int) =
        list.findViewById<RecyclerView>(R.id.recycler_view).getChildAt(index)

    private fun title(list: DailyVersesActivity, index: Int) =
        row(list, index).findViewById<TextView>(R.id.title_text).text.toString()

    private fun text(list: DailyVersesActivity, index: Int) =
        row(list, index).findViewById<TextView>(R.id.verse_text).text.toString()

    @Test
    fun savedPushMessageIsTheDailyVerseAndHeadsTheList() {
        val line = screens.home(push).findViewById<TextView>(R.id.dailyVerseText)
        // The positive button saves the pushed message. The home line shows it only after the save
        // and reload complete, hence the wait.
        saveDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { line.visibility == View.VISIBLE && line.text == verse }

        // A fresh home screen must load the same saved verse, which shows the verse outlives the
        // activity that saved it.
        val next = screens.home().findViewById<TextView>(R.id.dailyVerseText)
        waitUntil { next.visibility == View.VISIBLE && next.text == verse }
        val list = listScreen()
        waitUntil { title(list, 0) == "John 3:16" }
    }

    @Test
    fun listButtonMakesAVerseCurrentAndTheRowMenuCopiesIt() {
        val repository = DailyVerseRepository.getInstance(app)
        repository.saveVerse(psalm)
        // The pause gives the two saves different times. The later one, "Be still", lists first,
        // which leaves the psalm at index 1.
        Thread.sleep(5)
        repository.saveVerse("Be still")
        val list = listScreen()
        waitUntil { title(list, 1) == "Psalm 23:1" }

        // The row's share_button makes that verse the daily verse. This moves it to index 0 and
        // makes getDailyVerse return it.
        row(list, 1).findViewById<View>(R.id.share_button).performClick()
        waitUntil { title(list, 0) == "Psalm 23:1" }
        assertEquals(psalm, repository.getDailyVerse().verse)
        // The row that showed the psalm now shows a verse without a hyphen: its whole text, no title, no menu.
        assertEquals(listOf("", "Be still", false), listOf(title(list, 1), text(list, 1), row(list, 1).hasOnClickListeners()))

        // Tapping the top row opens a menu dialog. Item 0 copies the full verse, reference
        // included, to the clipboard.
        row(list, 0).performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView.performItemClick(null, 0, 0)
        // primaryClip!! fails the test when nothing was copied.
        val clip = app.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals(psalm, clip.getItemAt(0).text.toString())
    }

    @Test
    fun pushNotifiesWithLaunchExtrasAndReachesAnOpenHomeScreen() {
        // startCommand hands the created service the push as start id 1. With no home screen open,
        // the service posts a notification.
        Robolectric.buildService(MessagingService::class.java, push).create().startCommand(0, 1)
        // single() requires exactly one notification. Its content intent must carry the message as
        // a launch extra.
        val launch = shadowOf(notifications().single().contentIntent).savedIntent
        assertEquals(verse, launch.getStringExtra(Constants.FIREBASE_MESSAGE))

        // With a home screen now open, the same push, sent as start id 2, reaches that screen as
        // its save dialog.
        screens.home()
        Robolectric.buildService(MessagingService::class.java, push).create().startCommand(0, 2)
        waitUntil { saveDialog().isShowing }
    }

    @Test
    fun firstRunSchedulesADailyReminderThatNotifiesAndOpensTheApp() {
        screens.home()
        // The first home start must have scheduled exactly one alarm, repeating every
        // AlarmManager.INTERVAL_DAY.
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.single()
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval)
        // Sending the alarm's PendingIntent directly triggers the reminder. The reminder must post
        // one notification whose intent opens FirstActivity.
        alarm.operation!!.send()
        waitUntil { notifications().size == 1 }
        val open = shadowOf(notifications()[0].contentIntent).savedIntent
        assertEquals(FirstActivity::class.java.name, open.component!!.className)
    }
}
