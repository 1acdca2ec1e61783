/*
 * A RecyclerView that, once its adapter holds more than three items, asks its parent on every
 * touch event not to intercept the gesture. With three or fewer items, or no adapter, the parent
 * can still take the gesture.
 */
package com.welnetro.fm.view

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * @Description 子项超过3个时禁止父View拦截触摸事件的RecyclerView
 */
class DisallowInterceptRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(e: MotionEvent?): Boolean {
        if ((adapter?.itemCount ?: 0) > 3) {
            parent.requestDisallowInterceptTouchEvent(true)
        }
        return super.onTouchEvent(e)
    }
}
