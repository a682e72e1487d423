/*
 * A plain mutable record that pairs a source verse's location with an optional linked verse, a
 * colour index and a note; every field is zero or null until it is set.
 */
package com.garneria.lib.core.u.e;

/**
 * A highlight of a source verse, with a colour (index into AppSettings.highlightColors), a note and
 * an optional linked verse (linkedBookName null when there is none).
 */
public class VerseHighlight {
    public int bookId;
    public String bookName;
    public int chapter;
    public int verseNumber;
    public String linkedBookName;
    public int linkedChapter;
    public int linkedVerseNumber;
    public int colorIndex;
    public String note;
}
