/*
 * Checks how FirstActivity routes a launch. On the first launch it shows a four-page intro, and
 * its Get Started button records intro_seen in the default preferences. That button also starts
 * Homescreen with the launch extra carried over, and the intro finishes. Once intro_seen is true,
 * a launch goes straight to Homescreen and finishes.
 */
package com.garneria.lib.core.intro

import android.content.Intent
import android.view.View
import androidx.preference.PreferenceManager
import androidx.viewpager.widget.ViewPager
import com.garneria.lib.core.home.Homescreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FirstActivityTest {
    private val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    /**
     * setup() runs create, start and resume, so any routing done in those callbacks has happened
     * by the time it returns. The 'launch' extra is there to check that it is forwarded.
     */
    private fun launch() = Robolectric.buildActivity(FirstActivity::class.java, Intent().putExtra("launch", "x")).setup().get()

    private fun FirstActivity.nextScreen() = shadowOf(this).nextStartedActivity

    /**
     * Finds the single view showing the text. single() fails when none or several match.
     */
    private fun FirstActivity.find(text: String) =
        ArrayList<View>().also { window.decorView.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.single()

    @Test
    fun firstLaunchShowsIntroAndGetStartedOpensHome() {
        val intro = launch()
        // The intro text sits two levels below the ViewPager, so its grandparent is the pager.
        val pager = intro.find("Unique Features").parent.parent as ViewPager
        assertEquals(4, pager.adapter!!.count)
        // Get Started is on the last of the four pages, at index 3.
        pager.currentItem = 3
        intro.find("Get Started").performClick()

        assertTrue(prefs.getBoolean("intro_seen", false))
        val home = intro.nextScreen()
        assertEquals(Homescreen::class.java.name, home.component!!.className)
        assertEquals("x", home.getStringExtra("launch"))
        assertTrue(intro.isFinishing)
    }

    @Test
    fun laterLaunchGoesStraightHome() {
        prefs.edit().putBoolean("intro_seen", true).commit()
        val intro = launch()
        assertEquals(Homescreen::class.java.name, intro.nextScreen().component!!.className)
        assertTrue(intro.isFinishing)
    }
}
