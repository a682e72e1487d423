/*
 * Contract between the selection dialog and its pages: a page reads the current choice and the
 * book data, writes back a new book, chapter or verse, and turns the dialog to another page with
 * setNewpage.
 */
package com.garneria.lib.core.config;

import com.garneria.lib.core.u.BookInfo;

import java.util.ArrayList;

/** The selection dialog as its pages see it: zero-based book, chapter and verse. */
public interface BookSelectionView {
    void setNewpage(int page);

    int getCurrentBook();

    int getCurrentChapter();

    int getCurrentVerse();

    int getChaptersinCurrentBook();

    ArrayList<BookInfo> getBooks();

    String getCurrentBookName();

    String getVersesinCurrentChapter();

    void setCurrentBook(int book);

    void setCurrentChapter(int chapter);

    void setCurrentVerse(int verse);
}
