/*
 * Lets the single child of a scroll view be dragged past the top or bottom edge and springs it
 * back on release. onLayout records the child's normal bounds, and dispatchTouchEvent shifts the
 * child by half the drag distance once an edge has been reached. On ACTION_UP it animates the
 * child back and restores the recorded bounds. Every event is still passed on to the normal
 * ScrollView handling.
 */
package com.welnetro.wiki.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

/**
 * 拉到顶部或底部时可回弹的ScrollView
 */
public class ReboundScrollView extends ScrollView {

    /**
     * Child bounds from the last layout pass, used as the rest position both while dragging and
     * when restoring.
     */
    private Rect originalRect = new Rect();

    private View contentView;

    /**
     * Edge state is captured on ACTION_DOWN and refreshed during moves until an edge is reached.
     */
    private boolean atTop = false;
    private boolean atBottom = false;

    /**
     * Set once the child has actually been shifted, so ACTION_UP animates only after a real
     * overscroll drag.
     */
    private boolean isTranslated = false;
    private float startY;

    public ReboundScrollView(Context context) {
        super(context);
    }
    public ReboundScrollView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Only the first child is tracked. With no children contentView stays null and every touch
        // goes straight to ScrollView.
        if(getChildCount() > 0){
            contentView = getChildAt(0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (contentView == null) return;
        originalRect.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(), contentView.getBottom());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (contentView == null) {
            return super.dispatchTouchEvent(ev);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                atTop = isAtTop();
                atBottom = isAtBottom();
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (!isTranslated) break;

                // The animation slides from the dragged top back to the recorded top over 300 ms.
                // The layout call below puts the child back at once, so the slide is only visual.
                TranslateAnimation anim = new TranslateAnimation(0, 0, contentView.getTop(), originalRect.top);
                anim.setDuration(300);

                contentView.startAnimation(anim);
                contentView.layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);

                atTop = false;
                atBottom = false;
                isTranslated = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // 还没有达到顶部与底部
                if (!atTop && !atBottom) {
                    // Resetting startY on each move away from the edges makes the drag distance
                    // count from where an edge is first reached, not from the initial touch.
                    startY = ev.getY();
                    atTop = isAtTop();
                    atBottom = isAtBottom();
                    break;
                }

                // 到达顶部或底部
                int deltaY = (int) (ev.getY() - startY);
                // When the content is shorter than the view both flags are true, so the child
                // follows the finger in either direction.
                boolean shouldMove =
                        (atTop && deltaY > 0) || (atBottom && deltaY < 0)
                                || (atBottom && atTop);
                if (shouldMove) {
                    // 计算偏移量
                    int offset = (int) (deltaY * 0.5f);
                    // Halving the drag gives resistance: dragging 120 px down at the top lays the
                    // child out 60 px lower than its recorded bounds.
                    contentView.layout(originalRect.left, originalRect.top + offset, originalRect.right, originalRect.bottom + offset);
                    isTranslated = true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isAtTop() {
        // Also true when the content is shorter than the viewport plus the scroll. For example,
        // 300 px of content in a 500 px view counts as at the top.
        return getScrollY() == 0 || contentView.getHeight() < getHeight() + getScrollY();
    }

    private boolean isAtBottom() {
        // Example: 1000 px of content, a 400 px view and scrollY 600 give 1000 <= 1000, so the
        // view is at the bottom.
        return contentView.getHeight() <= getHeight() + getScrollY();
    }
}
