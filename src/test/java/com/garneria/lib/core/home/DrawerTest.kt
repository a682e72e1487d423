/*
 * Taps the drawer items on the home screen and follows each one. Bookmarks returns a picked mark
 * that moves the pager, and Settings changes apply when home resumes. Store items send intents or
 * a toast, and Nearby churches needs network and then location permission. Premium depends on
 * g.testPurchase, while preference counters bring the interstitial and the rate prompt. tap() runs
 * the menu action, advances the looper 300 ms and returns the next started intent, which open()
 * checks and starts through the Screens rule.
 */
package com.garneria.lib.core.home

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.os.Looper
import android.widget.ListView
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.preference.SeekBarPreference
import androidx.preference.SwitchPreferenceCompat
import androidx.viewpager.widget.ViewPager
import com.garneria.lib.core.R
import com.garneria.lib.core.Screens
import com.garneria.lib.core.pageText
import com.garneria.lib.core.common.activities.Settings
import com.garneria.lib.core.common.fragments.ActivityWithFragment
import com.garneria.lib.core.config.AppSettings
import com.garneria.lib.core.contact.ContactUsFragment
import com.garneria.lib.core.location.NeabyChurches
import com.garneria.lib.core.premium.Login
import com.google.android.material.navigation.NavigationView
import d.a.a.a.a.g
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.GregorianCalendar

/** Each drawer item, tapped on the home screen, reaches its screen or intent. */
@RunWith(RobolectricTestRunner::class)
class DrawerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The premium product id, passed to g.testPurchase in a test and again with null after every
     * test.
     */
    private val product = app.getString(R.string.premiumProductId)
    @get:Rule val screens = Screens()

    @After
    fun clearPurchase() = g.testPurchase(product, null)

    /**
     * Advances the main looper's clock by ms, running posted and delayed work that falls due in
     * that span.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun home() = screens.home()

    /**
     * Runs the menu action as a tap would and gives delayed handling 300 ms of looper time. It
     * returns the activity intent that was started, or null when none was.
     */
    private fun Homescreen.tap(id: Int): Intent? {
        findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(id, 0)
        idle(300)
        return shadowOf(this).nextStartedActivity
    }

    /**
     * Asserts that the intent targets type, then starts that activity with it so its extras
     * arrive. intent!! fails the test when nothing was started.
     */
    private fun <T : Activity> open(intent: Intent?, type: Class<T>): T {
        assertEquals(type.name, intent!!.component!!.className)
        return screens.start(type, intent)
    }

    /**
     * The most recently shown AlertDialog, or null when none has been shown.
     */
    private fun dialog(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()

    @Test
    fun bookmarkPickReturnsItAndHomeMovesThere() {
        // The values follow marks(bk, chapter, verse, bookmarked, noted): book 1, chapter 2, verse
        // 3, bookmarked and without a note.
        VerseRepository.getInstance().userDb(app).execSQL("INSERT INTO marks VALUES(1, 2, 3, 1, 0)")
        val home = home()
        val request = home.tap(R.id.navBookmarks)
        val screen = open(request, ActivityWithFragment::class.java)
        assertEquals("Bookmarks", screen.title)
        (screen.supportFragmentManager.fragments.single().requireView() as ListView).performItemClick(null, 0, 0)
        val result = shadowOf(screen).resultIntent
        // The picked mark comes back as book_chapter_verse.
        assertEquals("1_2_3", result.getStringExtra("result"))
        // Delivering the result to home as the framework would moves the pager to index 1, the
        // page after the first chapter.
        shadowOf(home).receiveResult(request, shadowOf(screen).resultCode, result)
        assertEquals(1, home.findViewById<ViewPager>(R.id.viewPager).currentItem)
    }

    @Test
    fun contactUsAndSettingsOpenAndSettingsReachTheHomeReturnedTo() {
        val home = home()
        // controller lets the test drive home's lifecycle by hand: it pauses and stops home around
        // Settings, then restarts and resumes it.
        val controller = screens.controller(home)
        val page = home.pageText()
        val contact = open(home.tap(R.id.navContactUs), ActivityWithFragment::class.java)
        assertTrue(contact.supportFragmentManager.fragments.single() is ContactUsFragment)
        val request = home.tap(R.id.navSettings)
        // Home is paused before Settings starts and stopped afterwards, the usual order when one
        // activity covers another.
        controller.pause()
        val settings = open(request, Settings::class.java)
        controller.stop()
        val fragment = settings.supportFragmentManager.fragments.single() as PreferenceFragmentCompat
        fragment.findPreference<SwitchPreferenceCompat>("background")!!.performClick()
        fragment.findPreference<SeekBarPreference>("textsize")!!.value = 30
        fragment.findPreference<SwitchPreferenceCompat>("screenon")!!.performClick()
        // Restart and resume are where home must reapply the changed background, text size and
        // keep-screen-on settings.
        controller.restart().resume()
        idle(10)
        val pager = home.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(AppSettings.backgroundColorOn, (pager.background as ColorDrawable).color)
        // textSize is in pixels, so dividing by scaledDensity returns the 30 set in the
        // preference.
        assertEquals(30f, page.textSize / page.resources.displayMetrics.scaledDensity, 0.01f)
        assertTrue(pager.keepScreenOn)
    }

    @Test
    fun storeItemsSendTheirIntentsOrToast() {
        val home = home()
        assertEquals(Intent.ACTION_CHOOSER, home.tap(R.id.navTellAFriend)!!.action)
        assertEquals("market://search?q=pub:SampleStudio", home.tap(R.id.navMoreBibles)!!.dataString)
        // From here on, starting an intent that no activity resolves throws. The rate item's
        // market intent therefore fails, nothing starts, and the item shows the toast.
        shadowOf(app).checkActivities(true)
        assertNull(home.tap(R.id.navRateUs))
        assertEquals("Couldn't launch the market Application", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun nearbyChurchesNeedsNetworkThenLocation() {
        val home = home()
        val manager = home.getSystemService(ConnectivityManager::class.java)
        // The real network info is kept so it can be restored after the offline check.
        val connected = manager.activeNetworkInfo
        val network = shadowOf(manager)
        network.setActiveNetworkInfo(null)
        // With no active network, the item starts nothing and shows a dialog about the network
        // connection.
        assertNull(home.tap(R.id.navNearbyChurches))
        assertTrue(shadowOf(dialog()).message.contains("Network Connection"))
        network.setActiveNetworkInfo(connected)
        home.tap(R.id.navNearbyChurches)
        // Once online, the item requests location permission with code 301. Answering with 0,
        // PERMISSION_GRANTED, starts NeabyChurches.
        assertEquals(301, shadowOf(home).lastRequestedPermission.requestCode)
        home.onRequestPermissionsResult(301, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(0))
        open(shadowOf(home).nextStartedActivity, NeabyChurches::class.java)
    }

    @Test
    fun removeAdsIsUnpaidAndBackupNeedsAPurchase() {
        val home = home()
        // Before g.testPurchase is given a time, Premium starts nothing and shows a dialog. Its
        // positive button tries the payment flow, and that attempt ends in the toast.
        assertNull(home.tap(R.id.navPremium))
        dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("Unable to initialize payment flow. Please try again.", ShadowToast.getTextOfLatestToast())
        g.testPurchase(product, GregorianCalendar(2021, 0, 1).time)
        // After g.testPurchase gets the product and a time, the Premium item on a new home screen
        // opens Login.
        open(home().tap(R.id.navPremium), Login::class.java)
    }

    @Test
    fun interstitialShowsAfterEnoughNavigationsThenTheItemOpens() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        // Starting addcounter at 8 lets a single navigation reach the interstitial. The counter
        // reads 0 afterwards, and Settings still opens.
        prefs.edit().putInt("addcounter", 8).commit()
        open(home().tap(R.id.navSettings), Settings::class.java)
        assertEquals(0, prefs.getInt("addcounter", -1))
    }

    @Test
    fun launchesBringTheRatePromptTwoDaysAfterInstall() {
        // install_date is set two days back (2 × 86,400,000 ms). Five home launches after that
        // must bring the rate prompt.
        app.getSharedPreferences("rate_prompt", 0).edit().putLong("install_date", System.currentTimeMillis() - 2 * 86_400_000L).commit()
        repeat(5) { screens.start(Homescreen::class.java) }
        assertEquals("Rate this app", shadowOf(dialog()).title.toString())
    }
}
