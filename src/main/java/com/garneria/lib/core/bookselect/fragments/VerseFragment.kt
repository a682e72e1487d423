/*
 * Fills a five-column grid with verse numbers from 1 to the chapter's verse count. A pick only
 * records the index and stays on this page.
 */
package com.garneria.lib.core.bookselect.fragments

/** The Verse tab: the verses of the chosen chapter. */
class VerseFragment : CommonFragment(5) {
    override fun labels() = (1..selection.versesinCurrentChapter.toInt()).map { it.toString() }
    override fun current() = selection.currentVerse
    override fun onPick(position: Int) {
        selection.currentVerse = position
    }
}
