/*
 * Draws one short horizontal line per page of the attached ViewPager, centred as a group, with the
 * current page's line in selectedPaint. setViewPager subscribes to the pager's page changes, and
 * each selection redraws the row. setCurrentItem moves the pager and the mark together. The page
 * count is read from the pager's adapter on every draw, so nothing shows until a pager with an
 * adapter is set.
 */
package com.TortaRen.ChinaAlbanianNews.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.TortaRen.ChinaAlbanianNews.R

/**
 * A row of short lines under a ViewPager, one per page; the current page's line is drawn in the
 * select colour.
 */
class LinePageIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs), ViewPager.OnPageChangeListener {

    /**
     * Sizes are in dp converted to pixels: 12 dp lines, 4 dp gaps, and 2 dp thickness for both
     * paints.
     */
    private val density = resources.displayMetrics.density
    private val lineWidth = 12 * density
    private val gapWidth = 4 * density
    private val selectedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.colorPrimary)
        strokeWidth = 2 * density
    }
    private val unselectedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.divideLight)
        strokeWidth = 2 * density
    }
    private var viewPager: ViewPager? = null
    private var currentPage = 0

    fun setViewPager(viewPager: ViewPager) {
        // The old pager is unhooked first so its page changes no longer move this indicator.
        // currentPage is not read from the new pager.
        this.viewPager?.removeOnPageChangeListener(this)
        this.viewPager = viewPager
        viewPager.addOnPageChangeListener(this)
        invalidate()
    }

    fun setCurrentItem(item: Int) {
        // Without a pager, only the mark moves.
        viewPager?.currentItem = item
        currentPage = item
        invalidate()
    }

    fun setSelectColor(color: Int) {
        selectedPaint.color = color
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The wanted height is the line thickness plus the vertical padding; for example, 2 dp at
        // density 3 with no padding gives 6 px. The width takes all the space offered.
        val height = (selectedPaint.strokeWidth + paddingTop + paddingBottom).toInt()
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val count = viewPager?.adapter?.count ?: 0
        if (count == 0) return
        // For example, 5 pages need 5×12 + 4×4 = 76 dp, and the row starts at half the leftover
        // width.
        val total = count * lineWidth + (count - 1) * gapWidth
        var left = (width - total) / 2
        val y = height / 2f
        for (i in 0 until count) {
            canvas.drawLine(left, y, left + lineWidth, y, if (i == currentPage) selectedPaint else unselectedPaint)
            left += lineWidth + gapWidth
        }
    }

    override fun onPageSelected(position: Int) {
        currentPage = position
        invalidate()
    }

    /**
     * Only the settled page is marked, so the mark does not move while a swipe is under way.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}
}
