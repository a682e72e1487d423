/*
 * Exercises reading on the home screen. The first start shows the first chapter, and later starts
 * reopen the last page viewed. The font dialog's size bar and night switch restyle the page.
 * Tapping a verse span opens its detail dialog, with marks, a note and highlight links taken from
 * the user database. Auto scroll moves on to the next chapter at the end of a page, and an updated
 * install moves an external marks database in. The ViewPager's items are chapter pages counted
 * from 0 across books, and Homescreen.currentChapterIndex follows the one shown.
 */
package com.garneria.lib.core.home

import android.Manifest
import android.app.Dialog
import android.database.sqlite.SQLiteDatabase
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Environment
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.SeekBar
import android.widget.TextSwitcher
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.garneria.lib.core.R
import com.garneria.lib.core.Screens
import com.garneria.lib.core.config.AppSettings
import com.garneria.lib.core.dialogs.FontSizeDialogFragment
import com.garneria.lib.core.dialogs.VerseDetailDialog
import com.garneria.lib.core.page
import com.garneria.lib.core.pageText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomescreenReadingTest {
    @get:Rule val screens = Screens()

    /**
     * Runs everything queued on the main looper, so dialog changes and posted page updates take
     * effect.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Reads the text the Homescreen reports for the given TextSwitcher.
     */
    private fun Homescreen.switcherText(id: Int) = getSwitcherText(findViewById<TextSwitcher>(id))

    @Test
    fun freshInstallShowsGenesisOneAndTheNextStartTheLastChapterRead() {
        val activity = screens.home()
        assertEquals("Genesis", activity.switcherText(R.id.titleSwitcher))
        // The number in parentheses is the chapter's verse count: 31 for this chapter, matching
        // its 31 verse spans in the detail test.
        assertEquals("Chapter • 1 (31)", activity.switcherText(R.id.subtitleSwitcher))
        assertTrue(activity.pageText().text.startsWith("1 In the beginning God created"))

        // Moving the pager is enough to record the last chapter read, so the next home screen
        // opens on that page.
        activity.findViewById<ViewPager>(R.id.viewPager).currentItem = 52 // Exodus 3
        val next = screens.home()
        assertEquals("Exodus", next.switcherText(R.id.titleSwitcher))
        assertEquals("Chapter • 3 (22)", next.switcherText(R.id.subtitleSwitcher))
        assertTrue(next.pageText().text.contains("Now Moses kept the flock"))
    }

    @Test
    fun fontDialogTextSizeAndNightModeReachThePage() {
        val activity = screens.home()
        shadowOf(activity).clickMenuItem(R.id.menuFont)
        idle()
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<FontSizeDialogFragment>().single()
        // The bar's progress is offset by 12 from the text size, so progress 18 gives size 30.
        dialog.requireDialog().findViewById<SeekBar>(R.id.textSizeBar).progress = 30 - 12
        idle()
        val text = activity.pageText()
        // textSize is in pixels, so dividing by scaledDensity gives back the 30 chosen on the bar.
        assertEquals(30f, text.textSize / text.resources.displayMetrics.scaledDensity, 0.01f)

        dialog.requireDialog().findViewById<CompoundButton>(R.id.nightSwitch).isChecked = true
        idle()
        // Night mode paints the pager AppSettings.backgroundColorOn and turns the page text light
        // gray.
        assertEquals(AppSettings.backgroundColorOn, (activity.findViewById<ViewPager>(R.id.viewPager).background as ColorDrawable).color)
        assertEquals(Color.LTGRAY, text.currentTextColor)
    }

    @Test
    fun tappedVerseOpensItsDetailsWithMarksAndHighlightLinks() {
        val db = VerseRepository.getInstance().userDb(RuntimeEnvironment.getApplication())
        // The values follow marks(bk, chapter, verse, bookmarked, noted): book 1, chapter 1, verse
        // 2, bookmarked and noted.
        db.execSQL("INSERT INTO marks VALUES(1, 1, 2, 1, 1)")
        // The highlight row carries the note 'light' and, as the assertions below show, ties verse
        // 2 to verse 3.
        db.execSQL("INSERT INTO highlights VALUES(1, 1, 2, 2, 'light', 1, 1, 3)")
        val activity = screens.home()
        val text = activity.pageText()
        val spans = (text.text as Spanned).getSpans(0, text.text.length, ClickableSpan::class.java)
        // There is one ClickableSpan per verse, in verse order, so spans[verse - 1] belongs to
        // that verse.
        assertEquals(31, spans.size)
        // Taps the verse's span, lets the dialog appear and returns the newest VerseDetailDialog.
        // last() is used because an earlier dialog may still be attached.
        fun detail(verse: Int): Dialog {
            spans[verse - 1].onClick(text)
            idle()
            return activity.supportFragmentManager.fragments.filterIsInstance<VerseDetailDialog>().last().requireDialog()
        }
        // Visibility of the bookmark, note and highlight icons, in that order.
        fun Dialog.icons() = listOf(R.id.bookmarkIcon, R.id.noteIcon, R.id.highlightIcon).map { findViewById<View>(it).visibility == View.VISIBLE }
        // The texts of the rows under highlightsLayout, one per linked verse.
        fun Dialog.links() = findViewById<ViewGroup>(R.id.highlightsLayout).run { (0 until childCount).map { (getChildAt(it) as TextView).text.toString() } }

        val second = detail(2)
        assertEquals("Genesis 1:2", second.findViewById<TextView>(R.id.title).text.toString())
        assertTrue(second.findViewById<TextView>(R.id.verseDetailText).text.startsWith("And the earth was without form"))
        // Verse 2 shows the bookmark and note from its marks row as well as its highlight.
        assertEquals(listOf(true, true, true), second.icons())
        assertEquals("light", second.findViewById<TextView>(R.id.highlightNote).text.toString())
        assertEquals(listOf("Genesis 1:3"), second.links())

        // The linked verse names its source and has no highlight or mark of its own.
        val third = detail(3)
        assertEquals(listOf(false, false, false), third.icons())
        assertEquals(listOf("Genesis 1:2"), third.links())
    }

    @Test
    fun autoScrollMovesOnToTheNextChapterAtTheEnd() {
        val activity = screens.home()
        val page = activity.page().requireView()
        page.scrollTo(0, Int.MAX_VALUE) // the end of the chapter, then back a few steps
        page.scrollBy(0, -20)
        activity.findViewById<View>(R.id.autoScrollFab).performClick()
        // Gives up to ten seconds of looper time in one-second steps, and stops stepping once the
        // chapter index leaves 0.
        repeat(10) { if (Homescreen.currentChapterIndex == 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }
        assertEquals(1, Homescreen.currentChapterIndex)
    }

    @Test
    fun updatedInstallMovesTheExternalDatabasesInOnceAndThenNeedsNoPermission() {
        val app = RuntimeEnvironment.getApplication()
        // Raising lastUpdateTime makes the install look updated, which is when external databases
        // are moved in.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).lastUpdateTime += 1
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // loc.db sits in the app's external folder and holds one bookmark: book 1, chapter 1,
        // verse 2.
        val external = File(Environment.getExternalStorageDirectory(), app.getString(R.string.external_folder_name) + "/loc.db")
        external.parentFile!!.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(external, null).use {
            it.execSQL("CREATE TABLE marks(bk INTEGER, chapter INTEGER, verse INTEGER, bookmarked INTEGER, noted INTEGER, PRIMARY KEY(bk, chapter, verse))")
            it.execSQL("INSERT INTO marks VALUES(1, 1, 2, 1, 0)")
        }
        screens.home()
        // After the move the external file is gone, and its bookmark is in the user database.
        // verses[1] is verse 2.
        assertFalse(external.exists())
        assertEquals(1, VerseRepository.getInstance().getVerse(app, 1, 1).verses[1].marks.bookmarked)

        // Once moved, a later start loads the chapters without asking for the permission again.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        assertFalse(screens.home().isFinishing)
    }
}
