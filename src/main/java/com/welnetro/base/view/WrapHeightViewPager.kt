/*
 * A ViewPager whose height follows its tallest child. onMeasure measures every child with an
 * unspecified height, keeps the maximum, and hands ViewPager an exact height spec.
 */
package com.welnetro.base.view

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View

class WrapHeightViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val childCount = childCount
        var height = 0
        for (i in 0 until childCount) {
            val view = getChildAt(i)
            view.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            val h = view.measuredHeight
            if (h > height)
                height = h
        }
        // The result is the larger of the tallest child and the offered size. For example, an
        // offer of 500 with a tallest child of 620 gives exactly 620, and a tallest child of 300
        // gives 500.
        val newHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                if (height < View.MeasureSpec.getSize(heightMeasureSpec)) View.MeasureSpec.getSize(heightMeasureSpec) else height, View.MeasureSpec.EXACTLY)
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec)
    }
}
