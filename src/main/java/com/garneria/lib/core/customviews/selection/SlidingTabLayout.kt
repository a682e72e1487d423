/*
 * Builds one equal-width text tab per adapter page and listens to the pager itself, keeping the
 * scrolled page and fraction in position and offset. Each scroll event recolours the tab nearest
 * the fraction and redraws, so onDraw slides the underline from the current tab toward the next
 * and draws dividers between tabs. Nothing is coloured or drawn until a colorizer is set. Every
 * page event is also passed on to the listener given to setOnPageChangeListener.
 */
package com.garneria.lib.core.customviews.selection

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager

/** A strip of the pager's page titles; a line under the title marks the page shown. */
class SlidingTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface TabColorizer {
        fun getIndicatorColor(position: Int): Int
        fun getDividerColor(position: Int): Int
        fun getUnSelctedColor(position: Int): Int
    }

    private var listener: ViewPager.OnPageChangeListener? = null
    private var colorizer: TabColorizer? = null
    private var position = 0
    private var offset = 0f
    private val paint = Paint()
    /**
     * Pixels per dp; tab padding, divider width and underline height are scaled by it.
     */
    private val density = resources.displayMetrics.density

    private val pageListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            moveTo(position, positionOffset)
            listener?.onPageScrolled(position, positionOffset, positionOffsetPixels)
        }

        override fun onPageSelected(position: Int) {
            listener?.onPageSelected(position)
        }

        override fun onPageScrollStateChanged(state: Int) {
            listener?.onPageScrollStateChanged(state)
        }
    }

    init {
        // A LinearLayout skips onDraw by default; without this the underline and dividers would
        // never appear.
        setWillNotDraw(false)
    }

    /** The listener gets the page events of the pager given to setViewPager. */
    fun setOnPageChangeListener(listener: ViewPager.OnPageChangeListener?) {
        this.listener = listener
    }

    fun setCustomTabColorizer(colorizer: TabColorizer?) {
        this.colorizer = colorizer
        // Applies the new colours to the tabs at once instead of waiting for the next scroll
        // event.
        moveTo(position, offset)
    }

    /** Builds one tab per page the adapter has now; a tab click shows its page. */
    fun setViewPager(pager: ViewPager) {
        removeAllViews()
        val adapter = pager.adapter ?: return
        val pad = (12 * density).toInt()
        for (i in 0 until adapter.count) {
            addView(TextView(context).apply {
                text = adapter.getPageTitle(i)
                gravity = Gravity.CENTER
                setPadding(pad, pad, pad, pad)
                setOnClickListener { pager.currentItem = i }
            }, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
        // Removing first keeps the listener from being added twice when setViewPager is called
        // again with the same pager.
        pager.removeOnPageChangeListener(pageListener)
        pager.addOnPageChangeListener(pageListener)
        moveTo(pager.currentItem, 0f)
    }

    private fun moveTo(position: Int, offset: Float) {
        this.position = position
        this.offset = offset
        // The tab that most of the view shows: position 2 with offset 0.6 rounds to 3.
        val selected = Math.round(position + offset)
        val colors = colorizer
        if (colors != null) for (i in 0 until childCount) {
            (getChildAt(i) as TextView).setTextColor(if (i == selected) colors.getIndicatorColor(i) else colors.getUnSelctedColor(i))
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val colors = colorizer ?: return
        val tab = getChildAt(position) ?: return
        for (i in 1 until childCount) {
            paint.color = colors.getDividerColor(i - 1)
            val x = getChildAt(i).left.toFloat()
            canvas.drawRect(x, height / 4f, x + density, height * 3 / 4f, paint)
        }
        val next = getChildAt(position + 1) ?: tab
        // Interpolates both edges: with offset 0.5 between tabs spanning 0–100 and 100–200, the
        // line covers 50–150. On the last tab next falls back to the tab itself, so the line stays
        // put.
        val left = tab.left + (next.left - tab.left) * offset
        val right = tab.right + (next.right - tab.right) * offset
        paint.color = colors.getIndicatorColor(position)
        canvas.drawRect(left, height - 3 * density, right, height.toFloat(), paint)
    }
}
