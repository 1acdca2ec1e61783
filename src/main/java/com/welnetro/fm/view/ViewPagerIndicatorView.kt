/*
 * Shows a row of dots for a ViewPager, plus a capsule that slides between them as pages scroll.
 * The view serves as the pager's page-change listener: scroll callbacks move the capsule, and
 * selecting a page records a tracking event with the page index. Measuring ignores the parent's
 * specs and uses only count, so setCount decides the width, and a count of 0 gives a width of 0.
 */
package com.welnetro.fm.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View
import com.welnetro.base.service.EventTracker
import com.welnetro.base.util.UiUtils

/**
 * @Description 对轮播切换的圆点指示
 */
class ViewPagerIndicatorView(context: Context, attrs: AttributeSet?) : View(context, attrs), ViewPager.OnPageChangeListener {

    private var count = 0
    private val inactivePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val activePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val indicatorRect = RectF()

    init {
        inactivePaint.color = Color.parseColor("#DFDFDF")
        activePaint.color = Color.parseColor("#FF7300")
    }

    fun setCount(count: Int) {
        this.count = count
        requestLayout()
    }


    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // Each dot sits in a slot two diameters wide, and the capsule covers one slot starting at
        // (position + offset) × 2 × diameter. With an 8 px diameter, position 1 and offset 0.5
        // give 24 to 40, which spans from the centre of dot 1 to the centre of dot 2.
        indicatorRect.left = (position + 0f) * dotDiameter * 2f + positionOffset * dotDiameter * 2f
        indicatorRect.right = indicatorRect.left + 2 * dotDiameter

        invalidate()
    }

    override fun onPageSelected(position: Int) {
        EventTracker.trackEvent("event_discovery_page_hot_fm_list_scroll") {
            it["fm_scroll_page_count"] = position.toString()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // For example, 5 pages with an 8 px diameter measure 80×8.
        setMeasuredDimension(count * 2 * dotDiameter, dotDiameter)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Only the bottom edge is set here, and the top stays 0. The capsule has zero width until
        // the first scroll callback sets its left and right edges.
        indicatorRect.bottom = h.toFloat()
    }

    override fun onDraw(canvas: Canvas) {
        if (count == 0) return
        for (i in 0 until count) {
            canvas.drawCircle(2f * dotDiameter * i + dotDiameter,
                    height / 2f,
                    dotRadius.toFloat(), inactivePaint)
        }
        canvas.drawRoundRect(indicatorRect, dotRadius.toFloat(), dotRadius.toFloat(), activePaint)
    }

    companion object {
        /**
         * The radius is computed once for the class from 2 dp. The diameter is twice that and sets
         * both the row height and half the slot width.
         */
        private val dotRadius = UiUtils.dpToPx(2f).toInt()
        private val dotDiameter = dotRadius * 2
    }
}
