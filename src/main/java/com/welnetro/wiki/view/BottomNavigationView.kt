/*
 * Keeps one checked tab among its direct BottomTabView children. Each child gets the shared tab
 * animation and this view as its listener. When a child reports a selection, this view forwards it
 * to its own listener and unchecks the old tab. The checked tab's id is saved in SavedState; on
 * restore that tab is looked up and checked again.
 */
package com.welnetro.wiki.view

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import com.welnetro.baike3g.R

class BottomNavigationView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs), BottomTabView.Listener {

    private val anim = AnimationUtils.loadAnimation(context, R.anim.anim_home_tab)

    var listener: BottomTabView.Listener? = null

    var checkedView: BottomTabView? = null
        private set(value) {
            if (field == value) return
            field = value
        }

    override fun onFinishInflate() {
        super.onFinishInflate()
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is BottomTabView) {
                child.anim = anim
                child.listener = this
            }
        }
    }

    override fun onTabSelected(view: BottomTabView?) {
        // The outer listener is called before the old tab is unchecked, so during that call
        // checkedView still holds the old tab.
        listener?.onTabSelected(view)
        if (checkedView == view) return
        // Setting false on a checked tab refreshes its drawables without any callback.
        checkedView?.checked = false
        checkedView = view
    }

    override fun onTabReselected(view: BottomTabView?) {
        listener?.onTabReselected(view)
    }

    override fun onSaveInstanceState(): Parcelable {
        val result = super.onSaveInstanceState()
        val wrapper = SavedState(result)
        // -1 means no tab. A tab with no id also has id -1 (View.NO_ID), so it is saved as none.
        wrapper.selectedId = if (checkedView != null) checkedView!!.id else -1
        return wrapper
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        val wrapper = state as SavedState
        super.onRestoreInstanceState(wrapper.getSuperState())
        if (wrapper.selectedId != -1) {
            val checkedTab = findViewById<BottomTabView>(wrapper.selectedId) ?: return
            // checkedView is set first, so the onTabSelected call triggered by checked = true
            // forwards to the listener and then returns at the equality check.
            checkedView = checkedTab
            checkedTab.checked = true
        }
    }

    class SavedState : View.BaseSavedState {
        var selectedId: Int = -1

        constructor(superState: Parcelable) : super(superState)

        private constructor(inSource: Parcel) : super(inSource) {
            selectedId = inSource.readInt()
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            // Fields are read back in the order they were written, so selectedId must follow the
            // super state.
            out.writeInt(selectedId)
        }

        class StateCreator : Parcelable.Creator<SavedState> {
            override fun createFromParcel(inParcel: Parcel) = SavedState(inParcel)

            override fun newArray(size: Int): Array<SavedState?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR = StateCreator()
        }
    }
}
