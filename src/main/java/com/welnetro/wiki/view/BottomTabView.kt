/*
 * A vertical tab that becomes checked when clicked. Its checked setter tells the listener about a
 * selection or a repeat, plays the shared animation on the first child, and refreshes the
 * children, whose drawables mirror the tab's state_checked.
 */
package com.welnetro.wiki.view

import android.content.Context
import android.util.AttributeSet
import android.view.animation.Animation
import android.widget.LinearLayout

class BottomTabView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    var listener: Listener? = null

    var checked: Boolean = false
        set(value) {
            // Assigning the current value counts as a reselect, even false onto false.
            if (field == value) {
                listener?.onTabReselected(this)
                return
            }
            field = value
            if (value) {
                listener?.onTabSelected(this)
                if (skipAnim) {
                    skipAnim = false
                } else {
                    getChildAt(0).startAnimation(anim)
                }
            }
            for (i in 0 until childCount) {
                getChildAt(i).refreshDrawableState()
            }
        }

    var anim: Animation? = null

    // The first time the tab gets checked it is not animated
    private var skipAnim = false

    init {
        orientation = VERTICAL
        setOnClickListener {
            checked = true
        }
        skipAnim = true
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        if (checked) {
            // One extra slot is reserved for the merged checked state.
            val drawableState = super.onCreateDrawableState(extraSpace + 1)
            return mergeDrawableStates(drawableState, CHECKED_STATE_SET)
        }
        return super.onCreateDrawableState(extraSpace)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // Children take the parent's drawable state, so the checked state shows on them.
            child.isDuplicateParentStateEnabled = true
        }
    }

    interface Listener {
        fun onTabSelected(view: BottomTabView?)
        fun onTabReselected(view: BottomTabView?)
    }

    companion object {
        private val CHECKED_STATE_SET = intArrayOf(
                android.R.attr.state_checked
        )
    }
}
