/*
 * Clears focus and hides the soft keyboard when a touch-down lands outside any text field, and is
 * meant to be fed an activity's touch events. hideKeyboardOnTouch first checks that the touch
 * falls inside the window's decor view. It then walks the view tree with findTouchedView to find
 * the topmost touchable view under the finger. It dismisses only when that view is neither an
 * EditText nor in excludedViews. The location and bounds fields are scratch buffers shared by
 * every hit test, so each test overwrites them.
 */
package com.common.ui.input.keyboard

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

class KeyboardHider {

    /**
     * Scratch screen position and rectangle, rewritten by each isTouchInside call instead of
     * allocating new ones per event.
     */
    private val location = IntArray(2)
    private val bounds = Rect()
    /**
     * Views whose touch leaves the keyboard open, matched with the in operator in
     * hideKeyboardOnTouch.
     */
    private val excludedViews = mutableListOf<View>()

    /**
     * Returns true only when it dismissed the keyboard; a non-down action, no focused view or a
     * touch outside the decor view returns false. A null hit result is neither an EditText nor
     * excluded, so it also dismisses.
     */
    fun hideKeyboardOnTouch(activity: Activity, ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val focusedView = activity.window.currentFocus ?: return false
            val rootView = activity.window.decorView
            if (!isTouchInside(rootView, ev)) {
                return false
            }
            if (rootView is ViewGroup) {
                val findTouchedView = findTouchedView(rootView, ev)
                if (findTouchedView !is EditText && findTouchedView !in excludedViews) {
                    focusedView.clearFocus()
                    hideKeyboard(focusedView, focusedView.context)
                    return true
                }
            }
            return false
        }
        return false
    }

    private fun isTouchInside(view: View, event: MotionEvent): Boolean {
        view.getLocationOnScreen(location)
        this.bounds.left = this.location[0]
        this.bounds.top = this.location[1]
        this.bounds.right = this.bounds.left + view.width
        this.bounds.bottom = this.bounds.top + view.height
        // rawX, rawY and location are all screen coordinates.
        return this.bounds.contains(event.rawX.toInt(), event.rawY.toInt())
    }

    /**
     * Returns the deepest touchable view under the touch, the group itself if it has no children,
     * or null if no child qualifies. A nested group's result counts only if its touchables list is
     * non-empty, so an empty leaf group returned by the base case is passed over unless it is
     * touchable.
     */
    private fun findTouchedView(viewGroup: ViewGroup, event: MotionEvent): View? {
        if (viewGroup.childCount == 0) {
            return viewGroup
        }
        // Children are checked from the last (topmost) one down to the first.
        for (childView in (viewGroup.childCount - 1 downTo 0).map { viewGroup.getChildAt(it) }.filter {
            isTouchInside(it, event)
        }) {
            if (childView is ViewGroup) {
                val findTouchedView = findTouchedView(childView, event)
                if (findTouchedView != null && findTouchedView.touchables.size > 0) {
                    return findTouchedView
                }
            } else if (childView.touchables.size > 0) {
                return childView
            }
        }
        return null
    }

    private fun hideKeyboard(view: View?, context: Context) {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).apply {
            if (view != null) {
                // Flags 0 passes no hide options; a null view skips the call entirely.
                hideSoftInputFromWindow(view.windowToken, 0)
            }
        }
    }
}
