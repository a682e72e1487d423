package com.garneria.lib.core.home

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.CompoundButton
import android.widget.SeekBar
import android.widget.TextSwitcher
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.garneria.lib.core.R
import com.garneria.lib.core.config.AppSettings
import com.garneria.lib.core.dialogs.FontSizeDialogFragment
import com.garneria.lib.core.dialogs.VerseDetailDialog
import com.garneria.lib.core.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomescreenReadingTest {

    @Before
    fun resetStatics() {
        Homescreen.currentChapterKey = "1_1_1"
        Homescreen.currentChapterIndex = 0
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()


    private fun Homescreen.switcherText(id: Int) = getSwitcherText(findViewById<TextSwitcher>(id))

    /** The resumed page, that is the one on screen. */
    private fun Homescreen.page() =
        supportFragmentManager.fragments.filterIsInstance<ChapterFragment>().first { it.isResumed }

    private fun Homescreen.pageText() = page().requireView().findViewById<TextView>(R.id.pageContent)

    private fun start(): ActivityController<Homescreen> {
        val controller = Robolectric.buildActivity(Homescreen::class.java).setup()
        val activity = controller.get()
        waitUntil { activity.switcherText(R.id.subtitleSwitcher).isNotEmpty() && activity.pageText().text.isNotEmpty() }
        return controller
    }

    @Test
    fun freshInstallShowsGenesisOneAndTheNextStartTheLastChapterRead() {
        val first = start()
        val activity = first.get()
        assertEquals("Genesis", activity.switcherText(R.id.titleSwitcher))
        assertEquals("Chapter • 1 (31)", activity.switcherText(R.id.subtitleSwitcher))
        assertTrue(activity.pageText().text.startsWith("1 In the beginning God created"))

        activity.findViewById<ViewPager>(R.id.viewPager).currentItem = 52 // Exodus 3
        first.pause().stop().destroy()

        val next = start().get()
        assertEquals("Exodus", next.switcherText(R.id.titleSwitcher))
        assertEquals("Chapter • 3 (22)", next.switcherText(R.id.subtitleSwitcher))
        assertTrue(next.pageText().text.contains("Now Moses kept the flock"))
    }

    @Test
    fun fontDialogTextSizeAndNightModeReachThePage() {
        val activity = start().get()
        shadowOf(activity).clickMenuItem(R.id.menuFont)
        idle()
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<FontSizeDialogFragment>().single()
        dialog.requireDialog().findViewById<SeekBar>(R.id.textSizeBar).progress = 30 - 12
        idle()
        val text = activity.pageText()
        assertEquals(30f, text.textSize / text.resources.displayMetrics.scaledDensity, 0.01f)

        dialog.requireDialog().findViewById<CompoundButton>(R.id.nightSwitch).isChecked = true
        idle()
        assertEquals(AppSettings.backgroundColorOn, (activity.findViewById<ViewPager>(R.id.viewPager).background as ColorDrawable).color)
        assertEquals(Color.LTGRAY, text.currentTextColor)
    }

    @Test
    fun tappedVerseOpensItsDetails() {
        val activity = start().get()
        val text = activity.pageText()
        val spans = (text.text as Spanned).getSpans(0, text.text.length, ClickableSpan::class.java)
        assertEquals(31, spans.size)
        spans[1].onClick(text)
        idle()
        val detail = activity.supportFragmentManager.fragments.filterIsInstance<VerseDetailDialog>().single()
        assertEquals("Genesis 1:2", detail.requireDialog().findViewById<TextView>(R.id.title).text.toString())
        assertTrue(detail.requireDialog().findViewById<TextView>(R.id.verseDetailText).text.startsWith("And the earth was without form"))
    }

    @Test
    fun autoScrollMovesOnToTheNextChapterAtTheEnd() {
        val activity = start().get()
        val page = activity.page().requireView()
        page.scrollTo(0, Int.MAX_VALUE) // the end of the chapter, then back a few steps
        page.scrollBy(0, -20)
        activity.findViewById<android.view.View>(R.id.autoScrollFab).performClick()
        repeat(10) { if (Homescreen.currentChapterIndex == 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }
        assertEquals(1, Homescreen.currentChapterIndex)
    }
}
