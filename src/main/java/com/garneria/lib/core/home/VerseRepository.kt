/*
 * A single instance keeps every open database in one map keyed by file path, and both openers are
 * synchronised, so each file is opened once per process. The Bible database opens read-only; the
 * user database is writable and gets its three tables created when missing. Loading a chapter
 * joins the two: verse text from the Bible, then marks and highlights from the user database,
 * matched to the verses by number.
 */
package com.garneria.lib.core.home

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.garneria.lib.core.model.entities.VerseMarks
import com.garneria.lib.core.u.BookInfo
import com.garneria.lib.core.u.VerseResult
import com.garneria.lib.core.u.e.Verse
import com.garneria.lib.core.u.e.VerseHighlight

import java.io.File

/**
 * The Bible (data.db, copied from the assets into filesDir on first use) and the user's marks and
 * highlights (loc.db, created in filesDir).
 */
class VerseRepository private constructor() {

    private val databases = HashMap<String, SQLiteDatabase>()

    @Synchronized
    internal fun bibleDb(ctx: Context): SQLiteDatabase {
        val file = File(ctx.filesDir, "data.db")
        return databases.getOrPut(file.path) {
            if (!file.exists()) {
                // Copies to a temporary name and then renames, so an interrupted copy never leaves
                // a partial data.db that the next start would take as complete.
                val tmp = File(ctx.filesDir, "data.db.tmp")
                ctx.assets.open("data.db").use { input -> tmp.outputStream().use { input.copyTo(it) } }
                tmp.renameTo(file)
            }
            SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY)
        }
    }

    @Synchronized
    internal fun userDb(ctx: Context): SQLiteDatabase {
        val file = File(ctx.filesDir, "loc.db")
        return databases.getOrPut(file.path) {
            SQLiteDatabase.openOrCreateDatabase(file, null).apply {
                // The primary key makes one history row per verse, which BookNavigator's INSERT OR
                // REPLACE depends on.
                execSQL("CREATE TABLE IF NOT EXISTS history(bk INTEGER, chapter INTEGER, verse INTEGER, date INTEGER, PRIMARY KEY(bk, chapter, verse))")
                execSQL("CREATE TABLE IF NOT EXISTS marks(bk INTEGER, chapter INTEGER, verse INTEGER, bookmarked INTEGER, noted INTEGER, PRIMARY KEY(bk, chapter, verse))")
                // Highlights have no key, so a verse can have several; the linked_* columns are
                // null when a highlight has no link and otherwise point to a second verse.
                execSQL("CREATE TABLE IF NOT EXISTS highlights(bk INTEGER, chapter INTEGER, verse INTEGER, color INTEGER, note TEXT, linked_bk INTEGER, linked_chapter INTEGER, linked_verse INTEGER)")
            }
        }
    }

    fun getBooks(ctx: Context): ArrayList<BookInfo> =
        bibleDb(ctx).rawQuery("SELECT id, name, chapters, verses FROM books ORDER BY id", null).use { c ->
            ArrayList<BookInfo>().apply {
                while (c.moveToNext()) add(BookInfo(c.getInt(0), c.getString(1), c.getInt(2), c.getString(3)))
            }
        }

    /** Pager position -> "book_chapter", for every chapter of every book in order. */
    fun getChapterMap(ctx: Context): LinkedHashMap<Int, String> {
        val map = LinkedHashMap<Int, String>()
        // Keys are 0, 1, 2… taken from the map's growing size; e.g. books 1 and 2 with 2 and 3
        // chapters give 0→"1_1", 1→"1_2", 2→"2_1" and so on up to 4.
        for (book in getBooks(ctx)) for (chapter in 1..book.chapterCount) map[map.size] = "${book.id}_$chapter"
        return map
    }

    /**
     * The where text is put straight into the SQL, with args bound to its ? marks; rows come in
     * book, chapter, verse order.
     */
    internal fun readVerses(ctx: Context, where: String, args: Array<String>?): ArrayList<Verse> =
        bibleDb(ctx).rawQuery(
            "SELECT v.bk, b.name, v.chapter, v.verse, v.text FROM verses v JOIN books b ON b.id = v.bk " +
                "WHERE $where ORDER BY v.bk, v.chapter, v.verse", args
        ).use { c ->
            ArrayList<Verse>().apply {
                while (c.moveToNext()) add(Verse().apply {
                    bookId = c.getInt(0); bookName = c.getString(1); chapter = c.getInt(2)
                    verseNumber = c.getInt(3); text = c.getString(4)
                })
            }
        }

    /** The chapter's verses with their marks and highlights. */
    fun getVerse(ctx: Context, book: Int, chapter: Int): VerseResult {
        val result = VerseResult()
        result.verses = readVerses(ctx, "v.bk = ? AND v.chapter = ?", arrayOf("$book", "$chapter"))
        // Lookup by verse number, so marks and highlight rows attach to the loaded verses, and
        // rows for verses that were not loaded are skipped.
        val verses = result.verses.associateBy { it.verseNumber }
        val args = arrayOf("$book", "$chapter")
        userDb(ctx).rawQuery("SELECT verse, bookmarked, noted FROM marks WHERE bk = ? AND chapter = ?", args).use { c ->
            while (c.moveToNext()) verses[c.getInt(0)]?.marks = VerseMarks().apply { bookmarked = c.getInt(1); noted = c.getInt(2) }
        }
        val books = getBooks(ctx)
        // args + args binds the same book and chapter to both halves, fetching highlights that
        // start in this chapter or link into it.
        userDb(ctx).rawQuery(
            "SELECT bk, chapter, verse, color, note, linked_bk, linked_chapter, linked_verse FROM highlights " +
                "WHERE (bk = ? AND chapter = ?) OR (linked_bk = ? AND linked_chapter = ?)", args + args
        ).use { c ->
            while (c.moveToNext()) {
                val linked = !c.isNull(5)
                val h = VerseHighlight().apply {
                    // Book names come from the id-ordered book list at index id − 1, so ids are
                    // taken to run 1 to n without gaps.
                    bookId = c.getInt(0); bookName = books[bookId - 1].name; this.chapter = c.getInt(1)
                    verseNumber = c.getInt(2); colorIndex = c.getInt(3); note = c.getString(4) ?: ""
                    if (linked) {
                        linkedBookName = books[c.getInt(5) - 1].name; linkedChapter = c.getInt(6); linkedVerseNumber = c.getInt(7)
                    }
                }
                val source = if (h.bookId == book && h.chapter == chapter) verses[h.verseNumber] else null
                // The first highlight row for a verse becomes its highlight, which is used for
                // colouring.
                if (source != null && source.highlight == null) source.highlight = h
                if (linked) {
                    source?.highlights?.add(h)
                    val target = if (c.getInt(5) == book && h.linkedChapter == chapter) verses[h.linkedVerseNumber] else null
                    // A link within one verse is added once, not twice; a link into this chapter
                    // from elsewhere reaches only the target.
                    if (target != null && target !== source) target.highlights.add(h)
                }
            }
        }
        return result
    }

    /** whereTail is the caller's SQL after LIKE: the quoted pattern and its filter clause. */
    fun searchVerses(ctx: Context, @Suppress("UNUSED_PARAMETER") query: String, whereTail: String): List<Verse> =
        readVerses(ctx, "v.text LIKE $whereTail", null)

    companion object BookMapRepository {
        // Created with the class, so getInstance always returns the same repository.
        private val instance = VerseRepository()

        @JvmStatic
        fun getInstance(): VerseRepository = instance
    }
}
