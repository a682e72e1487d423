/*
 * Holds one chapter's verses in a list that starts out empty rather than null.
 */
package com.garneria.lib.core.u;

import com.garneria.lib.core.u.e.Verse;

import java.util.ArrayList;

/**
 * The verses of one chapter, in order.
 */
public class VerseResult {
    public ArrayList<Verse> verses = new ArrayList<>();
}
