/*
 * Records a visited verse with its time, its book, chapter and verse numbers, and optional text
 * and book name, and is Serializable.
 */
package com.garneria.lib.core.u.e

import java.io.Serializable

class HistoryInfo(
    val date : Long,
    val bookNum : Int,
    val chapNum : Int,
    val verseNum: Int,
    val verse : String?,
    val bookName : String?
) : Serializable {
    /**
     * Equality uses only the book, chapter and verse numbers, so two visits to the same verse on
     * different dates are equal.
     */
    override fun equals(other: Any?): Boolean {
        return other is HistoryInfo
            && this.bookNum == other.bookNum
            && this.chapNum == other.chapNum
            && this.verseNum == other.verseNum
    }

    override fun hashCode(): Int {
        var result = bookNum
        result = 31 * result + chapNum
        result = 31 * result + verseNum
        return result
    }

    override fun toString(): String {
        return "HistoryInfo(date=$date, bookNum=$bookNum, chapNum=$chapNum, verseNum=$verseNum, verse=$verse, bookName=$bookName)"
    }
}
