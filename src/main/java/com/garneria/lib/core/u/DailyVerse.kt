/*
 * Pairs a date string with a verse's text as a plain data class.
 */
package com.garneria.lib.core.u

data class DailyVerse(
    val date : String,
    val verse : String
)
