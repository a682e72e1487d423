/*
 * Forwards each whole-set change of the adapter it is registered on to the decoration by calling
 * l(); range-specific notifications are not overridden, so they are not forwarded.
 */
package com.garneria.lib.core.search

import androidx.recyclerview.widget.RecyclerView
import d.e.a.c_2

class ResultsObserver(
    private val decoration: c_2
) : RecyclerView.AdapterDataObserver() {
    override fun onChanged() {
        decoration.l()
    }
}
