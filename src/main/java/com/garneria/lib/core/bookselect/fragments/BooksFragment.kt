/*
 * Fills the first selection page, two columns wide, with book names. A pick resets chapter and
 * verse to index 0 and switches to page 1.
 */
package com.garneria.lib.core.bookselect.fragments

/** The Book tab: picking a book starts at its first chapter and moves on to the Chapter tab. */
class BooksFragment : CommonFragment(2) {
    override fun labels() = selection.books.map { it.name }
    override fun current() = selection.currentBook
    override fun onPick(position: Int) {
        selection.currentBook = position
        selection.currentChapter = 0
        selection.currentVerse = 0
        selection.setNewpage(1)
    }
}
