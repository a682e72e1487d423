/*
 * A plain holder of two public int flags that callers read and write directly.
 */
package com.garneria.lib.core.model.entities;

/**
 * A verse's bookmark and note flags (1 set, 0 not).
 */
public class VerseMarks {
    public int bookmarked;
    public int noted;
}
