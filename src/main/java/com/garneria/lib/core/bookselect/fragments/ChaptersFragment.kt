/*
 * Fills a five-column grid with chapter numbers from 1 to the book's chapter count, so index 0 is
 * chapter 1. A pick resets the verse and switches to page 2.
 */
package com.garneria.lib.core.bookselect.fragments

/** The Chapter tab: picking a chapter starts at its first verse and moves on to the Verse tab. */
class ChaptersFragment : CommonFragment(5) {
    override fun labels() = (1..selection.chaptersinCurrentBook).map { it.toString() }
    override fun current() = selection.currentChapter
    override fun onPick(position: Int) {
        selection.currentChapter = position
        selection.currentVerse = 0
        selection.setNewpage(2)
    }
}
