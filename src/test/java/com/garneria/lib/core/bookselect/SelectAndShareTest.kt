/*
 * Drives the chapter picker and the verse copy and share actions from the home screen that the
 * Screens rule opens before each test. The picker test taps through the three tabs to John 3:16,
 * then checks the history, the home pager's chapter key and the verse scrolled to the top. The
 * copy and share tests tap verses in the action dialog and then read the clipboard or the share
 * intent.
 */
package com.garneria.lib.core.bookselect

import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.garneria.lib.core.R
import com.garneria.lib.core.Screens
import com.garneria.lib.core.bookselect.fragments.BooksFragment
import com.garneria.lib.core.bookselect.fragments.ChaptersFragment
import com.garneria.lib.core.bookselect.fragments.VerseFragment
import com.garneria.lib.core.common.activities.ShareVerseActivity
import com.garneria.lib.core.data.BookNavigator
import com.garneria.lib.core.dialogs.VerseActionDialog
import com.garneria.lib.core.home.Homescreen
import com.garneria.lib.core.home.adapters.ChapterPagerAdapter
import com.garneria.lib.core.page
import com.garneria.lib.core.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SelectAndShareTest {
    /**
     * As a rule, Screens destroys every screen the test started once the test ends.
     */
    @get:Rule val screens = Screens()
    private lateinit var home: Homescreen

    @Before
    fun start() {
        home = screens.home()
    }

    /** Taps the cell labelled [label] on the dialog page of type [T]; returns the page's labels. */
    private inline fun <reified T : Fragment> pick(dialog: SelectDialogFragment, label: String): List<Any?> {
        // single() fails unless exactly one page of type T exists, and the cast requires that
        // page's root view to be the grid.
        val grid = dialog.childFragmentManager.fragments.filterIsInstance<T>().single().requireView() as GridView
        val labels = (0 until grid.adapter.count).map { grid.adapter.getItem(it) }
        grid.performItemClick(null, labels.indexOf(label), 0)
        // Robolectric draws no frames: let the pager's smooth scroll end as a drawn frame would.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        (grid.parent as ViewPager).computeScroll()
        return labels
    }

    @Test
    fun johnThreeSixteenChosenThroughTheTabsIsShownAndRecorded() {
        home.findViewById<View>(R.id.titleLayout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = home.supportFragmentManager.findFragmentByTag("select_fragment") as SelectDialogFragment
        val pager = dialog.requireView().findViewById<ViewPager>(R.id.view_pager)
        // The picker's pages are filled in asynchronously; a count of three means the book,
        // chapter and verse pages all exist.
        waitUntil { pager.adapter!!.count == 3 }
        val tabs = dialog.requireView().findViewById<ViewGroup>(R.id.sliding_tabs)
        assertEquals(listOf("Book", "Chapter", "Verse"), (0 until 3).map { (tabs.getChildAt(it) as TextView).text.toString() })

        // The grids hold 66 books, 21 chapters of John and 36 verses of John 3, and each pick
        // moves the pager on by one tab.
        assertEquals(66, pick<BooksFragment>(dialog, "John").size)
        assertEquals(1, pager.currentItem)
        assertEquals(21, pick<ChaptersFragment>(dialog, "3").size)
        assertEquals(2, pager.currentItem)
        assertEquals(36, pick<VerseFragment>(dialog, "16").size)
        dialog.requireView().findViewById<View>(R.id.select_fab).performClick()

        // Book 43, chapter 3, verse 16 is the John 3:16 picked above, so finding it in the history
        // shows the choice was recorded.
        waitUntil { BookNavigator.getInstance(home).getHistory().any { it.bookNum == 43 && it.chapNum == 3 && it.verseNum == 16 } }
        val homePager = home.findViewById<ViewPager>(R.id.viewPager)
        assertEquals("43_3", (homePager.adapter as ChapterPagerAdapter).getChapterKey(homePager.currentItem))
        val scroll = home.page().requireView() as NestedScrollView
        // The page scrolls after layout, so a nonzero scrollY shows it has moved to the chosen
        // verse.
        waitUntil { scroll.scrollY > 0 }
        val text = scroll.getChildAt(0) as TextView
        // top() finds the line at the scrolled-to height, corrected for the text's top padding,
        // and returns the text from that line's start to the end.
        fun top() = text.text.substring(text.layout.getLineStart(text.layout.getLineForVertical(scroll.scrollY - text.totalPaddingTop)))
        assertTrue(top().startsWith("16 For God so loved the world"))

        // A verse of the chapter already on screen: the pager stays, the page scrolls to it.
        home.onBookChangeSelect("43_3_5")
        waitUntil { top().startsWith("5 Jesus answered") }
    }

    private fun openVerseAction(menuItem: Int): VerseActionDialog {
        shadowOf(home).clickMenuItem(menuItem)
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = home.supportFragmentManager.fragments.filterIsInstance<VerseActionDialog>().single()
        val list = dialog.requireDialog().findViewById<RecyclerView>(R.id.verseList)
        // The 31 rows are the verses of Genesis 1, the chapter the Screens rule opens on.
        waitUntil { list.adapter!!.itemCount == 31 }
        return dialog
    }

    private fun VerseActionDialog.tap(vararg rows: Int) {
        val list = requireDialog().findViewById<RecyclerView>(R.id.verseList)
        for (row in rows) {
            // Robolectric does no layout passes on its own; measuring and laying out at 480 by
            // 2000 px creates the view holders for the rows to be tapped.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 480, 2000)
            // Rows are tapped in the given order, and that order sets the verse order in the text,
            // as 1:1,3 here and 1:3,1 in the share test show.
            list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        }
        requireDialog().findViewById<View>(R.id.actionButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun copyAsksForAVerseThenCopiesVersesOneAndThree() {
        val dialog = openVerseAction(R.id.menuCopy)
        // With no row tapped, the action button shows an alert instead of copying anything.
        dialog.tap()
        val message = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("Please select alteast One Verse to continue.", shadowOf(message).message.toString())
        dialog.tap(0, 2)
        // The expected text has a reference line listing the verse numbers in tap order, followed
        // by the verse texts run together with no separator.
        val clip = (home.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(
            "Genesis 1:1,3\nIn the beginning God created the heaven and the earth.And God said, Let there be light: and there was light.",
            clip.getItemAt(0).text.toString()
        )
    }

    @Test
    fun shareReachesTheChooserWithTheVerses() {
        openVerseAction(R.id.menuShare).tap(2, 0)
        val started = shadowOf(home).nextStartedActivity
        assertEquals(ShareVerseActivity::class.java.name, started.component!!.className)
        // Only create is run, so the chooser start and the finishing checked below both happen in
        // onCreate.
        val share = Robolectric.buildActivity(ShareVerseActivity::class.java, started).create().get()
        val chooser = shadowOf(share).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser carries the actual send intent under EXTRA_INTENT.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(
            "Genesis 1:3,1\nAnd God said, Let there be light: and there was light.In the beginning God created the heaven and the earth.",
            send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString()
        )
        assertTrue(share.isFinishing)
    }
}
