package com.garneria.lib.core.data

import com.garneria.lib.core.u.e.HistoryInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BookNavigatorTest {
    private val ctx = RuntimeEnvironment.getApplication()

    @Test
    fun historyIsNewestFirstOnceAVerseAndDeletable() {
        val navigator = BookNavigator.getInstance(ctx)
        navigator.addHistory(ctx, 43, 3, 16)
        navigator.addHistory(ctx, 1, 1, 1)
        navigator.addHistory(ctx, 43, 3, 16)
        val history = navigator.getHistory()
        assertEquals(listOf("43_3_16", "1_1_1"), history.map { "${it.bookNum}_${it.chapNum}_${it.verseNum}" })
        assertEquals("John", history[0].bookName)
        assertTrue(history[0].verse!!.startsWith("For God so loved the world"))
        navigator.deleteHistory(history[0])
        assertEquals(listOf(HistoryInfo(0, 1, 1, 1, null, null)), navigator.getHistory())
    }
}
