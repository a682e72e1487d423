/*
 * Reads and writes the history table of the user database that VerseRepository opens, fetching it
 * on each access instead of keeping it. The (bk, chapter, verse) primary key together with INSERT
 * OR REPLACE keeps one row per verse and refreshes its time. Reading the history looks up each
 * row's verse in the Bible database, one query per row.
 */
package com.garneria.lib.core.data

import android.content.Context

import com.garneria.lib.core.home.VerseRepository
import com.garneria.lib.core.u.e.HistoryInfo

/**
 * The reading history in loc.db: one entry a verse, a visit again moves it to the top.
 */
class BookNavigator private constructor(private val context: Context) {

    private val db get() = VerseRepository.getInstance().userDb(context)

    fun addHistory(@Suppress("UNUSED_PARAMETER") ctx: Context?, book: Int, chapter: Int, verse: Int) {
        db.execSQL(
            "INSERT OR REPLACE INTO history(bk, chapter, verse, date) VALUES(?, ?, ?, ?)",
            arrayOf<Any>(book, chapter, verse, System.currentTimeMillis())
        )
    }

    /** Newest first, with each verse's text and book name. */
    fun getHistory(): List<HistoryInfo> =
        db.rawQuery("SELECT date, bk, chapter, verse FROM history ORDER BY date DESC, rowid DESC", null).use { c ->
            ArrayList<HistoryInfo>().apply {
                while (c.moveToNext()) {
                    val verse = VerseRepository.getInstance().readVerses(
                        context, "v.bk = ? AND v.chapter = ? AND v.verse = ?",
                        arrayOf(c.getString(1), c.getString(2), c.getString(3))
                    ).firstOrNull()
                    // A row whose verse is not in the Bible database still appears, with null text
                    // and book name.
                    add(HistoryInfo(c.getLong(0), c.getInt(1), c.getInt(2), c.getInt(3), verse?.text, verse?.bookName))
                }
            }
        }

    fun deleteHistory(item: HistoryInfo) {
        db.execSQL(
            "DELETE FROM history WHERE bk = ? AND chapter = ? AND verse = ?",
            arrayOf<Any>(item.bookNum, item.chapNum, item.verseNum)
        )
    }

    companion object {
        /**
         * Each call makes a new instance on the application context; a null context throws at the
         * !!.
         */
        @JvmStatic
        fun getInstance(ctx: Context?): BookNavigator = BookNavigator(ctx!!.applicationContext)
    }
}
