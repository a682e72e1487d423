/*
 * Within one page of centre, the view shifts by minus half the page offset, e.g. position 0.5 on a
 * 1000 px page gives −250 px; pages farther out are reset to 0.
 */
package com.garneria.lib.core.home

import android.view.View
import androidx.viewpager.widget.ViewPager

/** Moves the view with id viewId of each page at half the speed of the swipe. */
class ParallaxPageTransformer(private val viewId: Int) : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        val view = page.findViewById<View>(viewId) ?: return
        view.translationX = if (position > -1 && position < 1) -position * page.width / 2 else 0f
    }
}
