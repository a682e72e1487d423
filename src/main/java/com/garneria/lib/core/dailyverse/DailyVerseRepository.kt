/*
 * Keeps one repository per database file in a synchronised map, opening daily.db and creating the
 * verses table on first use. Each verse is stored with a timestamp text whose fixed-width format
 * sorts in time order. Queries order by that text, then by rowid, so the first row is always the
 * current verse.
 */
package com.garneria.lib.core.dailyverse

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.garneria.lib.core.u.DailyVerse
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The saved daily verses (daily.db in filesDir). A verse's date, to the millisecond, is its id;
 * the newest verse is the current one.
 */
class DailyVerseRepository private constructor(private val db: SQLiteDatabase) {

    /**
     * Reads only the first row of the newest-first query; an empty table gives this exception
     * rather than null.
     */
    @Throws(IllegalAccessException::class)
    fun getDailyVerse(): DailyVerse = query("1").firstOrNull() ?: throw IllegalAccessException("No daily verse")

    fun getDailyVerses(): ArrayList<DailyVerse> = query(null)

    fun saveVerse(text: String): Boolean {
        val values = ContentValues()
        values.put("date", now())
        values.put("verse", text)
        // insert returns -1 on failure, so false means no row was written.
        return db.insert("verses", null, values) != -1L
    }

    /** Makes the verse saved at [date] the current one by dating it now. */
    fun selectVerse(date: String) {
        val values = ContentValues()
        values.put("date", now())
        // Every row whose date text matches exactly is redated, including two verses saved in the
        // same millisecond; a date that matches nothing changes nothing.
        db.update("verses", values, "date = ?", arrayOf(date))
    }

    private fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(Date())

    private fun query(limit: String?): ArrayList<DailyVerse> =
        db.query("verses", arrayOf("date", "verse"), null, null, null, null, "date DESC, rowid DESC", limit).use { c ->
            ArrayList<DailyVerse>().apply {
                while (c.moveToNext()) add(DailyVerse(c.getString(0), c.getString(1)))
            }
        }

    companion object {
        private val instances = HashMap<String, DailyVerseRepository>()

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): DailyVerseRepository {
            val file = File(context.filesDir, "daily.db")
            return instances.getOrPut(file.path) {
                val db = SQLiteDatabase.openOrCreateDatabase(file, null)
                db.execSQL("CREATE TABLE IF NOT EXISTS verses(date TEXT NOT NULL, verse TEXT NOT NULL)")
                DailyVerseRepository(db)
            }
        }
    }
}
