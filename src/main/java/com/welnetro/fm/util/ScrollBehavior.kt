/*
 * Layout behavior for the scrolling sibling of an app bar. After the stock measurement, it forces
 * the child to be at least as tall as the parent height minus the app bar's measured height, so
 * the sibling fills the whole area below a fully expanded bar.
 */
package com.welnetro.fm.util

import android.content.Context
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CoordinatorLayout
import android.util.AttributeSet
import android.view.View

class ScrollBehavior(context: Context, attrs: AttributeSet) : AppBarLayout.ScrollingViewBehavior(context, attrs) {
    override fun onMeasureChild(parent: CoordinatorLayout, child: View, parentWidthMeasureSpec: Int, widthUsed: Int, parentHeightMeasureSpec: Int, heightUsed: Int): Boolean {
        val onMeasureChild = super.onMeasureChild(parent, child, parentWidthMeasureSpec,
                widthUsed, parentHeightMeasureSpec, heightUsed)
        if (onMeasureChild) {
            // Falls back to the parent's current height when the height spec's size is 0. Example:
            // with a parent of 900 and a bar of 200, a child measured at 600 is remeasured at
            // exactly 700.
            var topAndBottomOffset = View.MeasureSpec.getSize(parentHeightMeasureSpec)
            if (topAndBottomOffset == 0) {
                topAndBottomOffset = parent.height
            }
            val dependencies = parent.getDependencies(child)
            // An AppBarLayout must be among the dependencies; the non-null assert throws
            // otherwise.
            val appBarLayout = findAppBarLayout(dependencies)
            val height = topAndBottomOffset - appBarLayout!!.measuredHeight
            // Stretch the scrolling child to fill the space below the app bar
            if (child.measuredHeight < height) {
                child.measure(parentWidthMeasureSpec, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
            }
        }
        return onMeasureChild
    }

    /**
     * Returns the first AppBarLayout in dependency order, or null if there is none.
     */
    private fun findAppBarLayout(dependencies: List<View>): AppBarLayout? {
        var i = 0
        val dependenciesSize = dependencies.size
        while (i < dependenciesSize) {
            val view = dependencies[i]
            if (view is AppBarLayout) {
                return view
            }
            i++
        }
        return null
    }
}
