/*
 * Reserves a gap above every list row except the first and paints the divider into that gap, so
 * dividers appear only between rows. getItemOffsets and onDraw use the same height and the same
 * position test, which keeps the painted band the same size as the reserved space.
 */
package com.garneria.lib.core.ui.decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Draws [divider] between the rows of a list, starting the left inset in from the left edge. */
class DividerDecoration(context: Context?, private val divider: Drawable?) : RecyclerView.ItemDecoration() {
    private var leftInset = 0
    /**
     * A drawable with no intrinsic height (-1) or a height of zero still gets one pixel, and with
     * no divider the height is 0.
     */
    private val height get() = divider?.intrinsicHeight?.coerceAtLeast(1) ?: 0

    fun setOffset(offset: Int) { leftInset = offset }
    fun setLeftMargin(margin: Int) = setOffset(margin)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) > 0) outRect.top = height
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val d = divider ?: return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (parent.getChildAdapterPosition(child) <= 0) continue
            val bottom = child.top
            d.setBounds(parent.paddingLeft + leftInset, bottom - height, parent.width - parent.paddingRight, bottom)
            d.draw(c)
        }
    }
}
