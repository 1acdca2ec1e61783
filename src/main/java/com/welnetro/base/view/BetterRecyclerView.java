/*
 * A RecyclerView that declines to intercept a move until the tracked finger has travelled past
 * touchSlop along an axis the layout manager can scroll, so child views keep small or cross-axis
 * gestures. Down and pointer-down events record the pointer id and its rounded position. Moves are
 * then measured from that point before RecyclerView's own interception is asked.
 * setScrollingTouchSlop keeps touchSlop in step with the slop RecyclerView uses.
 */
package com.welnetro.base.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class BetterRecyclerView extends RecyclerView {


    /**
     * -1 means no pointer is tracked yet; every down event replaces it.
     */
    private int activePointerId = -1;

    private int lastTouchX;

    private int lastTouchY;

    /**
     * Distance in pixels, already scaled for the display density, that a move must exceed before
     * interception is considered.
     */
    private int touchSlop;

    public BetterRecyclerView(Context context) {
        this(context, null);
    }

    public BetterRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BetterRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }


    @Override
    public void setScrollingTouchSlop(int slopConstant) {
        super.setScrollingTouchSlop(slopConstant);
        final ViewConfiguration vc = ViewConfiguration.get(getContext());
        // Any other constant leaves touchSlop unchanged.
        switch (slopConstant) {
            case TOUCH_SLOP_DEFAULT:
                touchSlop = vc.getScaledTouchSlop();
                break;

            case TOUCH_SLOP_PAGING:
                touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(vc);
                break;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        final int action = MotionEventCompat.getActionMasked(e);
        final int actionIndex = MotionEventCompat.getActionIndex(e);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = MotionEventCompat.getPointerId(e, 0);
                // Adding 0.5 before the cast rounds positive coordinates to the nearest pixel, for
                // example 12.6 becomes 13.
                lastTouchX = (int) (e.getX() + 0.5f);
                lastTouchY = (int) (e.getY() + 0.5f);
                return super.onInterceptTouchEvent(e);

            case MotionEventCompat.ACTION_POINTER_DOWN:
                // The finger that went down most recently becomes the tracked one, so later moves
                // are measured from where it touched.
                activePointerId = MotionEventCompat.getPointerId(e, actionIndex);
                lastTouchX = (int) (MotionEventCompat.getX(e, actionIndex) + 0.5f);
                lastTouchY = (int) (MotionEventCompat.getY(e, actionIndex) + 0.5f);
                return super.onInterceptTouchEvent(e);

            case MotionEvent.ACTION_MOVE: {
                final int index = MotionEventCompat.findPointerIndex(e, activePointerId);
                // The index is negative when the tracked pointer is not in this event, for example
                // after that finger lifted; such moves are not intercepted.
                if (index < 0) {
                    return false;
                }

                final int x = (int) (MotionEventCompat.getX(e, index) + 0.5f);
                final int y = (int) (MotionEventCompat.getY(e, index) + 0.5f);
                // Once RecyclerView is already dragging, the slop check is skipped and
                // interception is left to RecyclerView.
                if (getScrollState() != SCROLL_STATE_DRAGGING) {
                    final int dx = x - lastTouchX;
                    final int dy = y - lastTouchY;
                    boolean startScroll = false;
                    // Precondition: a layout manager must be set before touches arrive, or this
                    // throws NullPointerException.
                    boolean canScrollHorizontally = getLayoutManager().canScrollHorizontally();
                    boolean canScrollVertically = getLayoutManager().canScrollVertically();
                    // Example with touchSlop 8 and a horizontal-only layout: dx 10 and dy 20 fail
                    // here because |dx| < |dy| and vertical scrolling is off. The vertical test
                    // fails too, so the child keeps the gesture. When both axes can scroll, either
                    // axis past the slop is enough.
                    boolean horizontallyScroll = canScrollHorizontally && Math.abs(dx) > touchSlop && (Math.abs(dx) >= Math.abs(dy) || canScrollVertically);
                    boolean verticallyScroll = canScrollVertically && Math.abs(dy) > touchSlop  && (Math.abs(dy)>=Math.abs(dx) || canScrollHorizontally) ;

                    if(horizontallyScroll || verticallyScroll){
                        startScroll = true;
                    }
                    if (startScroll) {
                        // Even past the slop, RecyclerView can still decline, so its answer is
                        // returned as is.
                        boolean result = super.onInterceptTouchEvent(e);
                        return result;
                    }
                    // 未超过滑动阈值时不拦截
                    return false;
                }
                return super.onInterceptTouchEvent(e);

            }
        }

        // Up, cancel and pointer-up events go straight to RecyclerView without touching the
        // tracked state.
        return super.onInterceptTouchEvent(e);
    }
}
