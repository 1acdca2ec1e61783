/*
 * A FrameLayout that draws a loading, empty, failed or no-network overlay on top of its wrapped
 * content, chosen by the state property. Each overlay is inflated the first time its state is set
 * and appended as a child, so it draws above the content. After that it is only toggled visible or
 * invisible. Layout resources and retry view ids are read from XML attributes at construction. A
 * click on a retry view goes through onClick to the RetryListener with that overlay's state
 * constant. As a nested-scrolling parent, it takes scroll and fling events while an overlay is
 * shown or while its first child is shorter than itself. The state survives recreation through
 * SavedState, which reapplies it through the setter.
 */
package com.welnetro.base.view

import android.annotation.SuppressLint
import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.support.v4.view.NestedScrollingParent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.welnetro.base.R

@SuppressLint("InflateParams")
class LoadingLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), NestedScrollingParent, View.OnClickListener {
    /**
     * These stay null until their state is first set, and once added they are never removed, only
     * hidden.
     */
    private var loadingView: View? = null
    private var emptyView: View? = null
    private var failedView: View? = null
    private var noNetView: View? = null
    private var loadingLayoutRes = 0
    private var emptyLayoutRes = 0
    private var failedLayoutRes = 0
    private var noNetLayoutRes = 0
    /**
     * 0 means the overlay has no retry view, so no click listener is attached.
     */
    private var failedReTryId = 0
    private var emptyReTryId = 0
    private var noNetReTryId = 0
    private var retryListener: RetryListener? = null

    interface RetryListener {
        fun onRetry(state: Int)
    }

    fun setOnRetryListener(onRetryListener: RetryListener) {
        this.retryListener = onRetryListener
    }

    /**
     * Setting the current value returns at once, so repeated sets neither inflate again nor reset
     * visibility. A value outside the constants is stored but changes no view.
     */
    var state: Int = NORMAL
        set(value) {
            field.let {
                if (it == value)
                    return
            }
            field = value
            field.let {
                when (it) {
                    LOADING -> {
                        loadingView.let {
                            if (it == null) {
                                // Inflating with this as root but not attached gives the view
                                // FrameLayout layout params. addView then appends it after the
                                // content so it draws on top.
                                loadingView = LayoutInflater.from(context).inflate(loadingLayoutRes, this, false)
                                addView(loadingView)
                            } else {
                                it.visibility = View.VISIBLE
                            }
                        }
                        emptyView.let {
                            it?.visibility = View.INVISIBLE
                        }
                        failedView.let {
                            it?.visibility = View.INVISIBLE
                        }
                        noNetView.let {
                            it?.visibility = View.INVISIBLE
                        }
                    }
                    // INVISIBLE keeps the overlays in layout but undrawn, which leaves the content
                    // below visible.
                    NORMAL -> {
                        loadingView?.visibility = View.INVISIBLE
                        emptyView?.visibility = View.INVISIBLE
                        failedView?.visibility = View.INVISIBLE
                        noNetView?.visibility = View.INVISIBLE
                    }
                    EMPTY -> {
                        emptyView.let {
                            if (it == null) {
                                emptyView = LayoutInflater.from(context).inflate(emptyLayoutRes, this, false)
                                addView(emptyView)
                                // The retry listener is attached only on first inflation. Later
                                // visits reuse the same view, so it stays attached.
                                if (emptyReTryId != 0) {
                                    emptyView?.findViewById<View>(emptyReTryId)?.setOnClickListener(this)
                                }
                            } else {
                                it.visibility = View.VISIBLE
                            }
                        }
                        loadingView?.visibility = View.INVISIBLE
                        failedView?.visibility = View.INVISIBLE
                        noNetView?.visibility = View.INVISIBLE
                    }
                    FAILED -> {
                        failedView.let {
                            if (it == null) {
                                failedView = LayoutInflater.from(context).inflate(failedLayoutRes, this, false)
                                addView(failedView)
                                if (failedReTryId != 0) {
                                    failedView?.findViewById<View>(failedReTryId)?.setOnClickListener(this)
                                }
                            } else {
                                it.visibility = View.VISIBLE
                            }
                        }

                        loadingView?.visibility = View.INVISIBLE
                        emptyView?.visibility = View.INVISIBLE
                        noNetView?.visibility = View.INVISIBLE
                    }
                    NO_NET -> {
                        noNetView.let {
                            if (it == null) {
                                noNetView = LayoutInflater.from(context).inflate(noNetLayoutRes, this, false)
                                addView(noNetView)
                                if (noNetReTryId != 0) {
                                    noNetView?.findViewById<View>(noNetReTryId)?.setOnClickListener(this)
                                }
                            } else {
                                it.visibility = View.VISIBLE
                            }
                        }
                        loadingView?.visibility = View.INVISIBLE
                        emptyView?.visibility = View.INVISIBLE
                        failedView?.visibility = View.INVISIBLE
                    }
                    else -> {
                    }
                }
            }
        }

    init {
        // Each layout attribute falls back to a bundled default layout when it is not set in XML.
        val a = context.obtainStyledAttributes(attrs, R.styleable.LoadingLayout, 0, 0)
        loadingLayoutRes = a.getResourceId(R.styleable.LoadingLayout_loadingLayout, R.layout.loading_layout_loading)
        emptyLayoutRes = a.getResourceId(R.styleable.LoadingLayout_emptyLayout, R.layout.loading_layout_empty)
        failedLayoutRes = a.getResourceId(R.styleable.LoadingLayout_failedLayout, R.layout.loading_layout_failed)
        noNetLayoutRes = a.getResourceId(R.styleable.LoadingLayout_noNetLayout, R.layout.loading_layout_no_net)
        // The default layout always uses R.id.tv_retry, and the emptyReTryId attribute is ignored
        // for it. For example, with no emptyLayout attribute, emptyLayoutRes equals
        // R.layout.loading_layout_empty, so emptyReTryId becomes R.id.tv_retry. A custom layout
        // without the id attribute gets 0, which means it has no retry view.
        emptyReTryId = if (emptyLayoutRes == R.layout.loading_layout_empty) {
            R.id.tv_retry
        } else {
            a.getResourceId(R.styleable.LoadingLayout_emptyReTryId, 0)
        }
        failedReTryId = if (failedLayoutRes == R.layout.loading_layout_failed) {
            R.id.tv_retry
        } else {
            a.getResourceId(R.styleable.LoadingLayout_failedReTryId, 0)
        }
        noNetReTryId = if (noNetLayoutRes == R.layout.loading_layout_no_net) {
            R.id.tv_retry
        } else {
            a.getResourceId(R.styleable.LoadingLayout_noNetReTryId, 0)
        }

        // The TypedArray must be recycled, and only after every attribute above has been read.
        a.recycle()
    }

    /**
     * Reports the state of the overlay holding the clicked retry view. With no listener set, the
     * click is dropped.
     */
    override fun onClick(v: View?) {
        when {
            v == null -> {
            }
            // Each branch searches only its own overlay, and the result is compared by identity.
            // An overlay that was never inflated yields null, which never matches a non-null v.
            v === emptyView?.findViewById<View>(emptyReTryId) -> retryListener?.onRetry(EMPTY)
            v === failedView?.findViewById<View>(failedReTryId) -> retryListener?.onRetry(FAILED)
            v === noNetView?.findViewById<View>(noNetReTryId) -> retryListener?.onRetry(NO_NET)
        }
    }

    /**
     * Accepts a vertical nested scroll when the first child, which is the content added before any
     * overlay, is shorter than this layout, or when any overlay state is active. For example,
     * content 800px tall in a 1000px layout returns true.
     */
    override fun onStartNestedScroll(child: View, target: View, nestedScrollAxes: Int): Boolean {
        if (childCount > 0) {
            getChildAt(0).let {
                if (it.height < height)
                    return true
            }
        }
        return state != NORMAL
    }

    /**
     * Returning true reports the fling as consumed, under the same conditions as
     * onStartNestedScroll.
     */
    override fun onNestedFling(target: View, velocityX: Float, velocityY: Float, consumed: Boolean): Boolean {
        if (childCount > 0) {
            getChildAt(0).let {
                if (it.height < height)
                    return true
            }
        }
        return state != NORMAL
    }

    /**
     * Returning true here stops the scrolling child from flinging while an overlay is shown or the
     * content is short.
     */
    override fun onNestedPreFling(target: View, velocityX: Float, velocityY: Float): Boolean {
        if (childCount > 0) {
            getChildAt(0).let {
                if (it.height < height)
                    return true
            }
        }
        return state != NORMAL
    }

    /**
     * Nothing is written to consumed, so the child still receives the whole pre-scroll.
     */
    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray) {

    }

    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int) {

    }

    override fun onNestedScrollAccepted(child: View, target: View, nestedScrollAxes: Int) {

    }

    override fun getNestedScrollAxes(): Int {
        return View.SCROLL_AXIS_VERTICAL
    }

    override fun onStopNestedScroll(target: View) {

    }

    override fun onSaveInstanceState(): Parcelable? {
        val parcelable: Parcelable = super.onSaveInstanceState()
        return SavedState(parcelable, state)
    }

    /**
     * Any other Parcelable goes straight to super, so state keeps its current value.
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }
        super.onRestoreInstanceState(state.superState)
        // Assigning through the setter inflates and shows the saved overlay, since a recreated
        // view starts with none.
        this.state = state.getState()
    }

    class SavedState : View.BaseSavedState {
        private var state = NORMAL

        internal constructor(source: Parcelable, state: Int) : super(source) {
            this.state = state
        }

        /**
         * Reads the int in the same order writeToParcel writes it, after the superclass data.
         */
        internal constructor(parcel: Parcel) : super(parcel) {
            state = parcel.readInt()
        }

        fun getState(): Int {
            return this.state
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeInt(state)
        }

        /**
         * A companion named CREATOR appears as the static CREATOR field that Parcelable
         * unmarshalling looks up.
         */
        companion object CREATOR : Parcelable.Creator<SavedState> {
            override fun createFromParcel(parcel: Parcel): SavedState {
                return SavedState(parcel)
            }

            override fun newArray(size: Int): Array<SavedState?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object {
        /**
         * These values are also the ones passed to RetryListener.onRetry. NORMAL is the initial
         * state, so no overlay exists until another state is set.
         */
        const val NORMAL = 1        //正常
        const val LOADING = 0       //加载
        const val EMPTY = 2         //空数据
        const val FAILED = 3        //服务器错误
        const val NO_NET = 4         //无网络
    }
}
