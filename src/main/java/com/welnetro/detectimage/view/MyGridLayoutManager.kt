package com.welnetro.detectimage.view

import android.content.Context
import android.support.v7.widget.GridLayoutManager

/**
 * A grid that does not scroll by itself: it lies inside a NestedScrollView, which scrolls it
 * with the rest of the card.
 */
class MyGridLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount) {

    override fun canScrollVertically(): Boolean {
        return false
    }
}
