/*
 * Creates a new ChapterFragment for each position on demand and passes its chapter key as an
 * argument; with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the page shown is resumed.
 */
package com.garneria.lib.core.home.adapters

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.garneria.lib.core.home.ChapterFragment

/** One page per chapter; chapters maps the pager position to the chapter key "book_chapter". */
class ChapterPagerAdapter(fm: FragmentManager) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    var chapters = LinkedHashMap<Int, String>()
        set(value) {
            field = value
            // Tells the pager to count the pages again; keys are looked up afresh on each getItem.
            notifyDataSetChanged()
        }

    /**
     * Throws if the position has no key.
     */
    fun getChapterKey(position: Int): String = chapters[position]!!

    override fun getCount() = chapters.size

    override fun getItem(position: Int): Fragment = ChapterFragment().apply {
        arguments = Bundle().apply { putString(ChapterFragment.KEY, getChapterKey(position)) }
    }
}
