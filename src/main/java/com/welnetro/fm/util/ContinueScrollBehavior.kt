/*
 * Drives an app bar in a CoordinatorLayout so that leftover downward scroll from a
 * NestedScrollView stretches a footer label instead of being lost. Once the label is stretched
 * past a threshold it changes its text, and on release it springs back and clicks itself.
 * bindViews must run before scrolling starts, because the callbacks dereference the bound views.
 * bindViews and onLayoutChild both derive collapsedHeight, maxHeight and switchThreshold from the
 * label's measured height and track the largest top seen for the scroll view in lastScrollTop.
 * onNestedPreScroll limits how far the bar collapses, onNestedScroll resizes the label,
 * onStopNestedScroll animates it back, and updateTitleState fades the title bar as the bar's
 * offset changes.
 */
package com.welnetro.fm.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CoordinatorLayout
import android.support.v4.view.ViewCompat
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.welnetro.fm.R

/**
 * Dragging the app bar directly is disabled in init, so the bar moves only through nested scrolls
 * from its sibling views.
 */
class ContinueScrollBehavior(context: Context, attrs: AttributeSet) : AppBarLayout.Behavior(context, attrs) {
    init {
        setDragCallback(object : AppBarLayout.Behavior.DragCallback() {
            override fun canDrag(appBarLayout: AppBarLayout): Boolean {
                return false
            }
        })
    }
    /**
     * Delegates to handleFling, so a fling is swallowed while the label shows the release text.
     */
    override fun onNestedPreFling(coordinatorLayout: CoordinatorLayout, child: AppBarLayout, target: View, velocityX: Float, velocityY: Float): Boolean {
        return handleFling(coordinatorLayout, child, target, velocityX, velocityY)
    }
    private lateinit var llTitle: LinearLayout
    private lateinit var ivBack: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var ivShare: ImageView
    private lateinit var coordinatorLayout: CoordinatorLayout
    private var scrollView: NestedScrollView? = null
    private lateinit var webView: WebView
    private var continueText: TextView? = null
    /**
     * Largest top seen for the scroll view. lastScrollTop minus the current top is how far the bar
     * has already pushed the view up, and onNestedPreScroll subtracts that from the scroll room.
     */
    private var lastScrollTop: Int = 0
    /**
     * Unstretched label height. A value of 0 means it has not been measured yet, which gates the
     * one-time setup in bindViews and onLayoutChild.
     */
    private var collapsedHeight: Int = 0
    /**
     * These values are shared by every instance, so the last behavior to measure its label sets
     * them for all; the defaults apply until then.
     */
    companion object {
        private var maxHeight = 300
        private var switchThreshold = 100
    }
    /**
     * Must be called before any scroll reaches this behavior, since the lateinit fields and the
     * non-null asserts on scrollView and continueText depend on it.
     */
    fun bindViews(llTitle: LinearLayout, ivBack: ImageView, tvTitle: TextView, ivShare: ImageView, coordinatorLayout: CoordinatorLayout, ns: NestedScrollView, webView: WebView, tvContinueScroll: TextView) {
        this.llTitle = llTitle
        this.ivBack = ivBack
        this.tvTitle = tvTitle
        this.ivShare = ivShare
        this.coordinatorLayout = coordinatorLayout
        this.scrollView = ns
        this.webView = webView
        this.continueText = tvContinueScroll
        // Measures only if the label is already laid out; otherwise onLayoutChild fills these in
        // later. Example: a 40 px label gives maxHeight 200 and switchThreshold 120.
        if (collapsedHeight == 0 && ViewCompat.isLaidOut(tvContinueScroll)) {
            collapsedHeight = tvContinueScroll.measuredHeight
            maxHeight = collapsedHeight * 5
            switchThreshold = collapsedHeight * 3
        }
        if (ViewCompat.isLaidOut(ns)) {
            if (lastScrollTop < ns.top) {
                lastScrollTop = ns.top
            }
        }
    }
    override fun onLayoutChild(parent: CoordinatorLayout, abl: AppBarLayout, layoutDirection: Int): Boolean {
        if (collapsedHeight == 0 && continueText != null) {
            continueText!!.apply {
                collapsedHeight = measuredHeight
                maxHeight = collapsedHeight * 5
                switchThreshold = collapsedHeight * 3
            }
        }
        // The base layout runs first, so the scroll view's top read below reflects this pass.
        val onLayoutChild = super.onLayoutChild(parent, abl, layoutDirection)
        if (scrollView != null && lastScrollTop < scrollView!!.top) {
            lastScrollTop = scrollView!!.top
        }
        return onLayoutChild
    }
    /**
     * Accepts every nested scroll on any axis, so the callbacks below see all scrolls from the
     * children.
     */
    override fun onStartNestedScroll(parent: CoordinatorLayout, child: AppBarLayout, directTargetChild: View, target: View, nestedScrollAxes: Int, type: Int): Boolean {
        super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type)
        return true
    }
    fun handleFling(coordinatorLayout: CoordinatorLayout, child: AppBarLayout, target: View, velocityX: Float, velocityY: Float): Boolean {
        // Swallow the fling while the label is in its "release to switch" state
        if (continueText?.text?.toString() == "松开，即切换到目录") return true
        return super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY)
    }
    override fun onNestedPreScroll(coordinatorLayout: CoordinatorLayout,
                                   child: AppBarLayout, target: View, dx: Int, dy: Int,
                                   consumed: IntArray, type: Int) {
        // RecyclerView scrolls get the stock collapse behavior and only refresh the title.
        if (target is RecyclerView) {
            super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type)
            if (consumed[1] > 0) {
                updateTitleState(child)
            }
            return
        }
        // The bar may consume only the part of the scroll view that overflows the space below it,
        // minus what has already been used. Example: scroll view 1000, coordinator 900 and bar 200
        // give 300; if lastScrollTop is 50 above the current top, realScroll is 250, and a dy of
        // 400 is cut to 250.
        val availableScroll = getAvailableScroll(child)
        val scrollTopMax = lastScrollTop - scrollView!!.top
        val realScroll = availableScroll - scrollTopMax
        // With no room left, nothing is passed to the base class, not even upward (negative)
        // scrolls.
        if (realScroll == 0) return
        if (dy > realScroll) {
            super.onNestedPreScroll(coordinatorLayout, child, target, dx, realScroll, consumed, type)
        } else {
            super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type)
        }
        if (consumed[1] > 0) {
            updateTitleState(child)
        }
    }
    override fun onNestedScroll(coordinatorLayout: CoordinatorLayout,
                                child: AppBarLayout, target: View, dxConsumed: Int, dyConsumed: Int,
                                dxUnconsumed: Int, dyUnconsumed: Int, type: Int) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type)
        // Negative unconsumed dy means the bar expanded, so the title is refreshed.
        if (dyUnconsumed < 0) {
            updateTitleState(child)
        }
        // Flings and targets other than a NestedScrollView never resize the label.
        if (type == ViewCompat.TYPE_NON_TOUCH || target !is NestedScrollView) return

        // Leftover downward scroll grows the label, capped at maxHeight.
        if (dyUnconsumed > 0) {
            if (continueText!!.height < maxHeight) {
                if (continueText!!.height + dyUnconsumed > maxHeight) {
                    continueText!!.height = maxHeight
                } else {
                    continueText!!.height += dyUnconsumed
                }

            }
        }
        // Only while the release text is shown does upward scroll shrink the label, by the more
        // negative of the two deltas and never below collapsedHeight.
        if (dyConsumed < 0 || dyUnconsumed < 0) {
            if (continueText!!.text == "松开，即切换到目录") {
                var roll = minOf(dyConsumed, dyUnconsumed)
                if (continueText!!.height + roll < collapsedHeight) {
                    continueText!!.height = collapsedHeight
                } else {
                    continueText!!.height += roll
                }
            }
        }
        // Example with collapsedHeight 40: a height of 161 or more (a stretch over 120) shows the
        // release text, and anything less shows the other prompt.
        if (continueText!!.height - collapsedHeight > switchThreshold) {
            continueText!!.text = "松开，即切换到目录"
        } else {
            continueText!!.text = "继续滑动，查看目录"
        }
    }
    override fun onStopNestedScroll(coordinatorLayout: CoordinatorLayout, abl: AppBarLayout, target: View, type: Int) {
        super.onStopNestedScroll(coordinatorLayout, abl, target, type)
        if (target !is NestedScrollView) return
        // i is how far the label is stretched. The animator runs from 0 to i over 100 ms.
        val i = continueText!!.height - collapsedHeight
        if (i == 0) {
            return
        }
        // Animate the stretched label back to its collapsed height
        val set = ValueAnimator.ofInt(0, i)
        set.duration = 100L
        set.interpolator = LinearInterpolator()
        // When the web view plus the collapsed label is shorter than the scroll view, the
        // animation moves the bar offset. Otherwise it scrolls the scroll view.
        if (webView.height + collapsedHeight < scrollView!!.height) {
            val b = this.topAndBottomOffset
            // With the bar offset at 0 there is nothing to animate, so the label resets at once.
            // If it showed the release text, it also selects itself and fires its click.
            if (b == 0) {
                if (continueText!!.text.toString() == "松开，即切换到目录") {
                    continueText!!.text = "继续滑动，查看目录"
                    continueText!!.isSelected = true
                    continueText!!.performClick()
                }
                continueText!!.height = collapsedHeight
                return
            }
            // Each frame adds the animated value to the offset captured at release, then refreshes
            // the title.
            set.addUpdateListener { animation ->
                this.topAndBottomOffset = b + animation.animatedValue.toString().toInt()
                updateTitleState(abl)
            }
        } else {
            val s = scrollView!!.scrollY
            // Each frame scrolls down from the scrollY captured at release by the animated amount.
            set.addUpdateListener { animation -> scrollView!!.scrollTo(0, s + animation.animatedValue.toString().toInt()) }
        }
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // The click is posted so it runs after the height reset, and only if the label
                // still shows the release text.
                continueText!!.height = collapsedHeight
                continueText!!.post(
                        {
                            if (continueText!!.text.toString() == "松开，即切换到目录") {
                                continueText!!.text = "继续滑动，查看目录"
                                continueText!!.isSelected = true
                                continueText!!.performClick()
                            }
                        }
                )
            }
        })
        set.start()
    }
    fun updateTitleState(abl: AppBarLayout) {
        // Alpha follows how far the bar has collapsed. An offset of -150 on a range of 300 gives
        // 0.5, so 127, clamped to 0..255.
        val transparent = (-this.topAndBottomOffset).toFloat() / abl.totalScrollRange.toFloat()
        val calculateAlphaBeta = (transparent * 255).toInt()
        val mTitleAlpha: Int
        if (calculateAlphaBeta < 0) {
            mTitleAlpha = 0
        } else {
            mTitleAlpha = if (calculateAlphaBeta > 255) 255 else calculateAlphaBeta
        }
        // Above 128 the title shows and the icons use one set of selectors; at or below it the
        // title hides and the reverse set is used. The visibility check avoids resetting the
        // images on every frame.
        if (mTitleAlpha > 128) {
            if (tvTitle.visibility != View.VISIBLE) {
                ivBack.setImageResource(R.drawable.icon_back_selector)
                tvTitle.visibility = View.VISIBLE
                ivShare.setImageResource(R.drawable.icon_share_selector)
            }
        } else {
            if (tvTitle.visibility != View.INVISIBLE) {
                ivBack.setImageResource(R.drawable.icon_back_reverse_selector)
                tvTitle.visibility = View.INVISIBLE
                ivShare.setImageResource(R.drawable.icon_share_reverse_selector)
            }
        }

        // Alpha is zero-padded to two hex digits and placed before a fixed RGB value; for example,
        // 127 gives #7fff7301.
        var alpha = Integer.toHexString(mTitleAlpha)
        if (alpha.length == 1) {
            alpha = "0$alpha"
        }
        llTitle.setBackgroundColor(Color.parseColor("#" + alpha + "ff7301"))
    }

    /**
     * Amount by which the scroll view is taller than the space left below the bar, clamped at 0.
     */
    fun getAvailableScroll(child: AppBarLayout): Int {
        var availableScroll = scrollView!!.height -
                (coordinatorLayout.height - child.height)
        if (availableScroll < 0) availableScroll = 0
        return availableScroll
    }
}
