/*
 * Scrolls the given NestedScrollView back to its top on every global layout pass while registered.
 */
package com.welnetro.detectimage.activity

import android.support.v4.widget.NestedScrollView
import android.view.ViewTreeObserver

internal class ScrollToTopListener(private val view: NestedScrollView) : ViewTreeObserver.OnGlobalLayoutListener{
    override fun onGlobalLayout() {
        view.scrollTo(0, 0)
    }
}
