/*
 * Checks the history sheet opened from the home menu. Visits are recorded through BookNavigator,
 * and one of them is moved a day back in the user database. The sheet must then list each verse
 * once, with the later visit first. Deleting every row must show the empty view and leave
 * BookNavigator's stored history empty.
 */
package com.garneria.lib.core.dialogs

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.garneria.lib.core.R
import com.garneria.lib.core.Screens
import com.garneria.lib.core.data.BookNavigator
import com.garneria.lib.core.home.VerseRepository
import com.garneria.lib.core.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HistorySheetTest {
    @get:Rule val screens = Screens()

    @Test
    fun visitsOnTwoDaysShowOnceAVerseUnderTwoHeadersAndDeletingAllShowsTheEmptyView() {
        val activity = screens.home()
        val navigator = BookNavigator.getInstance(activity)
        // Book 43 chapter 3 verse 16 is added twice, around book 1 chapter 1 verse 1, so the
        // repeat must merge into a single row.
        navigator.addHistory(activity, 43, 3, 16)
        navigator.addHistory(activity, 1, 1, 1)
        navigator.addHistory(activity, 43, 3, 16)
        // Subtracting 86,400,000 ms, one day, from the book 1 row's date puts the two visits on
        // different days.
        VerseRepository.getInstance().userDb(activity).execSQL("UPDATE history SET date = date - 86400000 WHERE bk = 1")

        shadowOf(activity).clickMenuItem(R.id.menuHistory)
        waitUntil { activity.supportFragmentManager.fragments.any { it is HistorySheet } }
        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<HistorySheet>().single()
        val adapter = sheet.adapter!!
        waitUntil { adapter.itemCount > 0 }
        // Two rows, not three: the repeated visit collapses, and book 43, visited last, comes
        // first.
        assertEquals(listOf(43, 1), adapter.items.map { it.bookNum })
        assertEquals(2, (0 until 2).map { adapter.c(it) }.distinct().size)

        val list: RecyclerView = sheet.recyclerview
        // Measuring and laying out at 480x800 makes the RecyclerView bind its rows, which
        // findViewHolderForAdapterPosition needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        val rows = (0 until 2).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        // Each row's delete button removes that visit. After both are pressed, the sheet shows its
        // empty view and getHistory returns nothing.
        rows.forEach { it.findViewById<View>(R.id.item_delete).performClick() }
        val empty = sheet.requireDialog().findViewById<View>(R.id.empty_view)
        waitUntil { empty.visibility == View.VISIBLE }
        assertEquals(emptyList<Any>(), navigator.getHistory())
    }
}
