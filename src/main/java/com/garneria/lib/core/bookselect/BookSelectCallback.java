/*
 * Lets the book selection hand the chosen place back to its caller as one underscore-separated
 * string.
 */
package com.garneria.lib.core.bookselect;

/** Receives a chosen place as "book_chapter" or "book_chapter_verse" (one-based). */
public interface BookSelectCallback {
    void onBookChangeSelect(String info);
}
