/*
 * Adds a hook to BetterRecyclerView that tells an optional listener each time a touch gesture
 * begins, without changing interception.
 */
package com.welnetro.wiki.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import com.welnetro.base.view.BetterRecyclerView

class ShopHotGoodsRecyclerView(context: Context, attrs: AttributeSet?) : BetterRecyclerView(context, attrs) {

    interface OnGoodsTouchListener {
        fun onTouch()
    }

    var listener: OnGoodsTouchListener? = null

    /**
     * Only ACTION_DOWN fires the listener. The result from super is returned as is, so the
     * listener cannot affect interception.
     */
    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        when (e.action) {
            MotionEvent.ACTION_DOWN -> {
                listener?.onTouch()
            }
        }
        return super.onInterceptTouchEvent(e)
    }
}
