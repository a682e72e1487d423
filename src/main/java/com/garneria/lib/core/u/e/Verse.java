/*
 * A plain mutable record of one verse's location, text and marks. highlight and marks start as
 * null until they are filled, while highlights starts as an empty list.
 */
package com.garneria.lib.core.u.e;

import com.garneria.lib.core.model.entities.VerseMarks;

import java.util.ArrayList;

/**
 * One verse with the user's marks: highlight is its own highlight, highlights the linked ones it
 * takes part in (as source or as linked verse).
 */
public class Verse {
    public int bookId;
    public String bookName;
    public int chapter;
    public int verseNumber;
    public String text;
    public VerseHighlight highlight;
    public VerseMarks marks;
    public ArrayList<VerseHighlight> highlights = new ArrayList<>();
}
