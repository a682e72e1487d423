/*
 * Tests the home screen's search panel, which is opened by tapping the search bar before each
 * test. A two-letter query draws a toast, and a query with no match shows a message and a zero
 * count. A matching query lists verses, and tapping one records it in history and moves home to
 * it. The filter dialog narrows results by a radio option and a book spinner, and the title
 * reports the count after each change.
 */
package com.garneria.lib.core.search

import android.app.Dialog
import android.view.View
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.garneria.lib.core.R
import com.garneria.lib.core.Screens
import com.garneria.lib.core.data.BookNavigator
import com.garneria.lib.core.home.Homescreen
import com.garneria.lib.core.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SearchPanelTest {
    @get:Rule val screens = Screens()
    private lateinit var activity: Homescreen

    private fun title() = activity.findViewById<TextView>(R.id.search_title).text.toString()
    private fun message() = activity.findViewById<TextView>(R.id.search_message)
    private fun results() = activity.findViewById<RecyclerView>(R.id.search_results)
    /**
     * setQuery with submit set to true runs the search as if the user had pressed search.
     */
    private fun search(query: String) = activity.findViewById<SearchView>(R.id.search_view).setQuery(query, true)

    @Before
    fun start() {
        activity = screens.home()
        activity.findViewById<View>(R.id.search_bar).performClick()
    }

    @Test
    fun searchListsMatchesAndOpensTheChosenVerse() {
        search("ab")
        assertEquals("At least 3 letters required to Search", ShadowToast.getTextOfLatestToast())
        search("no such words")
        // Waits until both the message is visible and the title's count reads zero.
        waitUntil { message().visibility == View.VISIBLE && title().endsWith("- 0 verses") }
        assertEquals("No Verses found", message().text.toString())

        search("firmament")
        waitUntil { title() == "Search 'firmament' - 15 verses" }
        assertEquals(View.GONE, message().visibility)
        assertEquals(15, results().adapter!!.itemCount)
        // Measuring and laying out at 480x800 binds the rows, so a view holder exists for position
        // 0.
        results().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        results().layout(0, 0, 480, 800)
        val first = results().findViewHolderForAdapterPosition(0)!!.itemView as TextView
        // Rows begin with "{ chapter : verse }". Only the part before " in the" is compared.
        assertEquals("{ 1 : 6 } And God said, Let there be a firmament", first.text.toString().substringBefore(" in the"))
        first.performClick()
        // Opening a result adds it to history as book_chapter_verse, and
        // Homescreen.currentChapterKey names the same verse.
        waitUntil { BookNavigator.getInstance(activity).getHistory().map { "${it.bookNum}_${it.chapNum}_${it.verseNum}" } == listOf("1_1_6") }
        assertEquals("1_1_6", Homescreen.currentChapterKey)
    }

    /**
     * Opens the filter dialog, checks the radio at position option and selects spinner entry book.
     * It then applies the filter, waits for results and returns the title with the new count.
     */
    private fun filter(option: Int, book: Int = 0): String {
        activity.findViewById<View>(R.id.search_filter).performClick()
        waitUntil { ShadowDialog.getLatestDialog().run { isShowing && findViewById<View>(R.id.filter_options) != null } }
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        val options = dialog.findViewById<RadioGroup>(R.id.filter_options)
        // check() takes a view id, so the radio at that child position is looked up first.
        options.check(options.getChildAt(option).id)
        dialog.findViewById<Spinner>(R.id.book_spinner).setSelection(book)
        dialog.findViewById<View>(R.id.apply_button).performClick()
        waitUntil { results().adapter!!.itemCount > 0 }
        return title()
    }

    @Test
    fun filterLimitsResultsToASectionOrABook() {
        search("beginning")
        waitUntil { title().endsWith("- 108 verses") }
        // Options 1 and 2 split the 108 matches into 57 + 51. Option 3 with spinner position 42
        // keeps 10.
        assertEquals("Search 'beginning' - 57 verses", filter(1))
        assertEquals("Search 'beginning' - 51 verses", filter(2))
        assertEquals("Search 'beginning' - 10 verses", filter(3, 42))
        val adapter = results().adapter as SearchPanel.ResultsAdapter
        // Every remaining row gives the same c value, 43, which is one more than spinner position
        // 42.
        assertEquals(setOf(43L), (0 until adapter.itemCount).map { adapter.c(it) }.toSet())
    }
}
