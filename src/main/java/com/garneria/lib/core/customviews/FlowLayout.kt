/*
 * Measures all children first, then uses one walk, place, both for the height that onMeasure
 * reports and for the positions that onLayout sets, so the two always agree.
 */
package com.garneria.lib.core.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import kotlin.math.max

/** Lays its children out left to right, starting a new row when the next one does not fit. */
class FlowLayout(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // The width is taken whole from the spec; the height is what the rows need, clamped to the
        // spec by resolveSize.
        setMeasuredDimension(width, resolveSize(place(width, false), heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        place(r - l, true)
    }

    /** Walks the rows within width, laying the children out if layout; returns the height used. */
    private fun place(width: Int, layout: Boolean): Int {
        var x = paddingLeft
        var y = paddingTop
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // Wraps only when the row already holds a child, so a child wider than the row is
            // placed alone without an empty row before it. Example: width 100, no padding,
            // children 60 and 50 wide: the second would end at 110 > 100, so it starts the next
            // row at x 0.
            if (x > paddingLeft && x + child.measuredWidth > width - paddingRight) {
                x = paddingLeft
                y += rowHeight
                rowHeight = 0
            }
            if (layout) child.layout(x, y, x + child.measuredWidth, y + child.measuredHeight)
            x += child.measuredWidth
            rowHeight = max(rowHeight, child.measuredHeight)
        }
        return y + rowHeight + paddingBottom
    }
}
