/*
 * Lists the user's bookmarked verses and returns the one tapped to the hosting activity.
 * onCreateView loads every bookmark before building the view. Each row of the marks table is
 * turned into verse text through the repository, and the list shows the verses in book, chapter
 * and verse order.
 */
package com.garneria.lib.core.bookmarks

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.garneria.lib.core.home.VerseRepository
import com.garneria.lib.core.u.e.Verse

/**
 * The bookmarked verses in loc.db. A pick finishes the host with RESULT_OK and "result" =
 * "book_chapter_verse".
 */
class BookmarksFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val verses = loadBookmarks()
        // With no bookmarks, a plain padded message replaces the list, so there are no clicks to
        // handle.
        if (verses.isEmpty()) {
            return TextView(requireContext()).apply { text = "No bookmarks yet"; setPadding(48, 48, 48, 48) }
        }
        val list = ListView(requireContext())
        list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1,
            verses.map { "${it.bookName} ${it.chapter}:${it.verseNumber}\n${it.text}" })
        // verses and the adapter's labels are built in the same order, so a list position indexes
        // the matching Verse.
        list.setOnItemClickListener { _, _, position, _ ->
            val verse = verses[position]
            val result = Intent().putExtra("result", "${verse.bookId}_${verse.chapter}_${verse.verseNumber}")
            requireActivity().setResult(Activity.RESULT_OK, result)
            requireActivity().finish()
        }
        return list
    }

    private fun loadBookmarks(): List<Verse> {
        val repository = VerseRepository.getInstance()
        val context = requireContext()
        // use closes the cursor once the loop ends, including when a lookup throws.
        return repository.userDb(context)
            .rawQuery("SELECT bk, chapter, verse FROM marks WHERE bookmarked = 1 ORDER BY bk, chapter, verse", null)
            .use { c ->
                val verses = ArrayList<Verse>()
                while (c.moveToNext()) {
                    val args = arrayOf(c.getString(0), c.getString(1), c.getString(2))
                    // One lookup per bookmark, passing the three columns as string arguments. A
                    // mark with no matching verse adds nothing, so the list can be shorter than
                    // the marks table.
                    verses += repository.readVerses(context, "v.bk = ? AND v.chapter = ? AND v.verse = ?", args)
                }
                verses
            }
    }
}
