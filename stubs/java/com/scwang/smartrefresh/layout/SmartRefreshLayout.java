// Stand-in for SmartRefreshLayout 1.0.5 (com.scwang.smartrefresh, JCenter only; not on Maven Central): the pull-to-refresh layout.
package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Wraps one content view and a {@link RefreshHeader} child (a plain text header when the layout
 * gives none). Pulling down while the
 * content is at its top slides the header in; releasing past the header's height starts a refresh
 * and calls the OnRefreshListener; finishRefresh slides it back. Load-more is off in this layout
 * (no OnLoadmoreListener can be set), so finishLoadmore has nothing to end.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static final int ANIMATION_DURATION = 250;

    private View mRefreshContent;
    private RefreshHeader mRefreshHeader;
    private int mHeaderHeight;
    private int mSpinner;
    private RefreshState mState = RefreshState.None;
    private OnRefreshListener mRefreshListener;
    private long mLastRefreshingTime;
    private final float mDragRate = 0.5f;
    private final float mHeaderMaxDragRate = 2.5f;
    private final int mTouchSlop;
    private float mTouchY;
    private boolean mIsBeingDragged;
    private ValueAnimator mReboundAnimator;

    private final RefreshKernel mKernel = new RefreshKernel() {
        @Override
        public RefreshLayout getRefreshLayout() {
            return SmartRefreshLayout.this;
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderHeight = (int) (100 * context.getResources().getDisplayMetrics().density);
        setClipToPadding(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findChildren();
        if (mRefreshHeader == null) {
            DefaultHeader header = new DefaultHeader(getContext());
            addView(header, 0, new MarginLayoutParams(LayoutParams.MATCH_PARENT, (int) (60 * getResources().getDisplayMetrics().density)));
            mRefreshHeader = header;
        }
    }

    /** The first RefreshHeader child is the header, the first other child the content. */
    private void findChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader) {
                if (mRefreshHeader == null) {
                    mRefreshHeader = (RefreshHeader) child;
                }
            } else if (mRefreshContent == null) {
                mRefreshContent = child;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mRefreshContent == null) {
            findChildren();
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int contentHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = child.getLayoutParams();
            int childWidthSpec = getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), lp.width);
            if (mRefreshHeader != null && child == mRefreshHeader.getView()) {
                int headerSpec = lp.height > 0
                        ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                child.measure(childWidthSpec, headerSpec);
                int measured = child.getMeasuredHeight();
                if (measured > 0 && measured != mHeaderHeight) {
                    mHeaderHeight = measured;
                    mRefreshHeader.onInitialized(mKernel, mHeaderHeight, (int) (mHeaderHeight * (mHeaderMaxDragRate - 1)));
                }
            } else {
                int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height);
                child.measure(childWidthSpec, childHeightSpec);
                contentHeight = Math.max(contentHeight, child.getMeasuredHeight());
            }
        }
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = getSuggestedMinimumWidth();
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int wanted = contentHeight + getPaddingTop() + getPaddingBottom();
            height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(wanted, height) : wanted;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (mRefreshHeader != null && child == mRefreshHeader.getView()) {
                child.layout(left, top - child.getMeasuredHeight(), left + child.getMeasuredWidth(), top);
            } else {
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    // ---------------------------------------------------------------- spinner and state

    /** Moves header and content down by spinner pixels and tells the header. */
    private void moveSpinner(int spinner, boolean pulling) {
        mSpinner = spinner;
        if (mRefreshContent != null) {
            mRefreshContent.setTranslationY(spinner);
        }
        if (mRefreshHeader != null) {
            // The header view is always moved with the content, and getSpinnerStyle is never read.
            // In the library, the header's spinner style decides how it is placed and moved, so a
            // FixedBehind header stays behind the content instead of sliding with it.
            mRefreshHeader.getView().setTranslationY(spinner);
            float percent = 1f * spinner / mHeaderHeight;
            int extendHeight = (int) (mHeaderHeight * (mHeaderMaxDragRate - 1));
            if (pulling) {
                mRefreshHeader.onPulling(percent, spinner, mHeaderHeight, extendHeight);
            } else {
                mRefreshHeader.onReleasing(percent, spinner, mHeaderHeight, extendHeight);
            }
        }
    }

    private void notifyStateChanged(RefreshState state) {
        final RefreshState oldState = mState;
        if (oldState != state) {
            mState = state;
            if (mRefreshHeader != null) {
                mRefreshHeader.onStateChanged(this, oldState, state);
            }
        }
    }

    private void animSpinner(int endSpinner, int startDelay, final boolean pulling, final Runnable then) {
        if (mReboundAnimator != null) {
            mReboundAnimator.cancel();
        }
        mReboundAnimator = ValueAnimator.ofInt(mSpinner, endSpinner);
        mReboundAnimator.setDuration(ANIMATION_DURATION);
        mReboundAnimator.setStartDelay(startDelay);
        mReboundAnimator.setInterpolator(new DecelerateInterpolator());
        mReboundAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveSpinner((Integer) animation.getAnimatedValue(), pulling);
            }
        });
        mReboundAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mReboundAnimator = null;
                if (!canceled && then != null) {
                    then.run();
                }
            }
        });
        mReboundAnimator.start();
    }

    /** Slides the header fully in, then refreshes. */
    private void setStateRefreshing() {
        notifyStateChanged(RefreshState.RefreshReleased);
        animSpinner(mHeaderHeight, 0, false, new Runnable() {
            @Override
            public void run() {
                mLastRefreshingTime = System.currentTimeMillis();
                notifyStateChanged(RefreshState.Refreshing);
                if (mRefreshListener != null) {
                    mRefreshListener.onRefresh(SmartRefreshLayout.this);
                }
                if (mRefreshHeader != null) {
                    mRefreshHeader.onStartAnimator(SmartRefreshLayout.this, mHeaderHeight,
                            (int) (mHeaderHeight * (mHeaderMaxDragRate - 1)));
                }
            }
        });
    }

    private void resetToNone(int startDelay) {
        animSpinner(0, startDelay, false, new Runnable() {
            @Override
            public void run() {
                notifyStateChanged(RefreshState.None);
            }
        });
    }

    // ---------------------------------------------------------------- touch

    private static boolean canScrollUp(View view, float x, float y) {
        if (view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                float childX = x + group.getScrollX() - child.getLeft() - child.getTranslationX();
                float childY = y + group.getScrollY() - child.getTop() - child.getTranslationY();
                if (childX >= 0 && childY >= 0 && childX < child.getWidth() && childY < child.getHeight()
                        && canScrollUp(child, childX, childY)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mState != RefreshState.None || mRefreshContent == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchY = ev.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mTouchY;
                if (dy > mTouchSlop && !canScrollUp(mRefreshContent,
                        ev.getX() - mRefreshContent.getLeft(), ev.getY() - mRefreshContent.getTop())) {
                    mTouchY += mTouchSlop;
                    mIsBeingDragged = true;
                    notifyStateChanged(RefreshState.PullDownToRefresh);
                }
                break;
            default:
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mIsBeingDragged) {
            return ev.getActionMasked() == MotionEvent.ACTION_DOWN && mState == RefreshState.None && isEnabled();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                int spinner = (int) Math.max(0, (ev.getY() - mTouchY) * mDragRate);
                spinner = Math.min(spinner, (int) (mHeaderHeight * mHeaderMaxDragRate));
                moveSpinner(spinner, true);
                notifyStateChanged(spinner >= mHeaderHeight ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                if (mState == RefreshState.ReleaseToRefresh) {
                    setStateRefreshing();
                } else {
                    notifyStateChanged(RefreshState.PullDownCanceled);
                    resetToNone(0);
                }
                return true;
            default:
                return true;
        }
    }

    // ---------------------------------------------------------------- RefreshLayout

    @Override
    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        this.mRefreshListener = listener;
        return this;
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        long passTime = System.currentTimeMillis() - mLastRefreshingTime;
        return finishRefresh(Math.max(0, 1000 - (int) passTime));
    }

    @Override
    public SmartRefreshLayout finishRefresh(int delayed) {
        return finishRefresh(delayed, true);
    }

    @Override
    public SmartRefreshLayout finishRefresh(boolean success) {
        long passTime = System.currentTimeMillis() - mLastRefreshingTime;
        return finishRefresh(Math.max(0, 1000 - (int) passTime), success);
    }

    private SmartRefreshLayout finishRefresh(int delayed, final boolean success) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mState != RefreshState.Refreshing) {
                    return;
                }
                int startDelay = 0;
                if (mRefreshHeader != null) {
                    startDelay = mRefreshHeader.onFinish(SmartRefreshLayout.this, success);
                }
                notifyStateChanged(RefreshState.RefreshFinish);
                resetToNone(Math.max(0, startDelay));
            }
        }, Math.max(0, delayed));
        return this;
    }

    /** Load-more is off in this layout, so there is never a load to end. */
    @Override
    public SmartRefreshLayout finishLoadmore() {
        return this;
    }

    @Override
    public boolean isRefreshing() {
        return mState == RefreshState.Refreshing;
    }

    @Override
    public boolean autoRefresh() {
        return autoRefresh(400);
    }

    @Override
    public boolean autoRefresh(int delayed) {
        if (mState != RefreshState.None || !isEnabled()) {
            return false;
        }
        notifyStateChanged(RefreshState.PullDownToRefresh);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mState != RefreshState.PullDownToRefresh) {
                    return;
                }
                animSpinner(mHeaderHeight, 0, true, new Runnable() {
                    @Override
                    public void run() {
                        notifyStateChanged(RefreshState.ReleaseToRefresh);
                        setStateRefreshing();
                    }
                });
            }
        }, Math.max(0, delayed));
        return true;
    }

    /** The header used when the layout has none: one line of text telling the state. */
    private static class DefaultHeader extends TextView implements RefreshHeader {

        DefaultHeader(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            setTextColor(0xff666666);
            setText("下拉可以刷新");
        }

        @Override
        public View getView() {
            return this;
        }

        @Override
        public SpinnerStyle getSpinnerStyle() {
            return SpinnerStyle.Translate;
        }

        @Override
        public void setPrimaryColors(int... colors) {
        }

        @Override
        public void onInitialized(RefreshKernel kernel, int height, int extendHeight) {
        }

        @Override
        public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {
        }

        @Override
        public void onStartAnimator(RefreshLayout layout, int height, int extendHeight) {
        }

        @Override
        public int onFinish(RefreshLayout layout, boolean success) {
            setText(success ? "刷新完成" : "刷新失败");
            return 500;
        }

        @Override
        public boolean isSupportHorizontalDrag() {
            return false;
        }

        @Override
        public void onPulling(float percent, int offset, int height, int extendHeight) {
        }

        @Override
        public void onReleasing(float percent, int offset, int height, int extendHeight) {
        }

        @Override
        public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
            switch (newState) {
                case None:
                case PullDownToRefresh:
                    setText("下拉可以刷新");
                    break;
                case ReleaseToRefresh:
                    setText("释放立即刷新");
                    break;
                case RefreshReleased:
                case Refreshing:
                    setText("正在刷新...");
                    break;
                default:
                    break;
            }
        }
    }
}
