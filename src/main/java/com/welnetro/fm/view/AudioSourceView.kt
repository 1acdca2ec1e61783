/*
 * Lays out three text children in one row. The two outer labels are measured first against the
 * full width, the middle label gets only the width that is left, and the row height comes from the
 * first label. The children are looked up by id once inflation finishes, so measuring and layout
 * rely on the view being inflated from XML with all three ids present.
 */
package com.welnetro.fm.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.welnetro.fm.R

/**
 * @Description 音源来源指示View
 */
class AudioSourceView(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {

    private lateinit var tvSource1: TextView
    private lateinit var tvSource: TextView
    private lateinit var tvSource2: TextView

    override fun onFinishInflate() {
        super.onFinishInflate()
        tvSource1 = findViewById(R.id.tv_source1)
        tvSource = findViewById(R.id.tv_source)
        tvSource2 = findViewById(R.id.tv_source2)
    }

    /**
     * Example: at 300 px wide with outer labels of 80 and 60 px, the middle label is capped at 160
     * px. If the outer two already fill the width, the cap becomes 0 instead of a negative size.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        val widthSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.AT_MOST)
        tvSource1.measure(widthSpec, heightMeasureSpec)
        tvSource2.measure(widthSpec, heightMeasureSpec)
        val sourceWidthSpec = MeasureSpec.makeMeasureSpec((measuredWidth - tvSource1.measuredWidth - tvSource2.measuredWidth).coerceAtLeast(0), MeasureSpec.AT_MOST)
        tvSource.measure(sourceWidthSpec, heightMeasureSpec)
        setMeasuredDimension(measuredWidth, tvSource1.measuredHeight)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Children are placed left to right at running offsets from their measured widths, and
        // each one is stretched to this view's measured height.
        tvSource1.layout(0, 0, tvSource1.measuredWidth, measuredHeight)
        tvSource.layout(tvSource1.measuredWidth, 0, tvSource1.measuredWidth + tvSource.measuredWidth, measuredHeight)
        tvSource2.layout(tvSource1.measuredWidth + tvSource.measuredWidth, 0,
                tvSource1.measuredWidth + tvSource.measuredWidth + tvSource2.measuredWidth, measuredHeight)
    }
}
