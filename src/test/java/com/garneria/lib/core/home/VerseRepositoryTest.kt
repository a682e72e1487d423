package com.garneria.lib.core.home

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VerseRepositoryTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val repo = VerseRepository.BookMapRepository.getInstance()

    @Test
    fun booksAndChapterMapCoverTheWholeBible() {
        val books = repo.getBooks(ctx)
        assertEquals(66, books.size)
        assertEquals("Genesis", books[0].name)
        assertEquals(50, books[0].chapterCount)
        assertEquals("31", books[0].verseCounts.split("-")[1])
        val map = repo.getChapterMap(ctx)
        assertEquals(1189, map.size)
        assertEquals("1_1", map[0])
        assertEquals("2_1", map[50])
        assertEquals("66_22", map[1188])
    }

    @Test
    fun chapterCarriesItsMarksAndHighlights() {
        val db = repo.userDb(ctx)
        db.execSQL("INSERT INTO marks VALUES(1, 1, 1, 1, 0)")
        db.execSQL("INSERT INTO highlights VALUES(1, 1, 3, 2, 'light', 43, 1, 9)")
        val verses = repo.getVerse(ctx, 1, 1).verses
        assertEquals(31, verses.size)
        assertEquals("In the beginning God created the heaven and the earth.", verses[0].text)
        assertEquals(1, verses[0].marks.bookmarked)
        assertNull(verses[1].marks)
        val h = verses[2].highlight
        assertEquals(2, h.colorIndex)
        assertEquals("John 1:9", "${h.linkedBookName} ${h.linkedChapter}:${h.linkedVerseNumber}")
        assertEquals(listOf(h), verses[2].highlights)
        val linked = repo.getVerse(ctx, 43, 1).verses[8]
        assertNull(linked.highlight)
        assertEquals("Genesis 1:3", linked.highlights.single().let { "${it.bookName} ${it.chapter}:${it.verseNumber}" })
    }
}
