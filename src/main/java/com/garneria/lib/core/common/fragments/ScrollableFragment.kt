/*
 * Subclasses supply starting and stopping of self-scrolling, and the companion key names the
 * preference that records it.
 */
package com.garneria.lib.core.common.fragments

import androidx.fragment.app.Fragment

/** A page that can scroll its content by itself. */
abstract class ScrollableFragment : Fragment() {
    abstract fun startAutoScroll()
    abstract fun stopAutoScroll()

    companion object {
        /** Preference key: true while auto-scroll is on. */
        const val AUTO_SCROLL_FLAG = "autoscroll"
    }
}
