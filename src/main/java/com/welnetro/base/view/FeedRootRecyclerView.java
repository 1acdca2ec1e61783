/*
 * A BetterRecyclerView that ignores its children's requests to stop it intercepting touches, so it
 * can always take over a drag once its slop rules allow.
 */
package com.welnetro.base.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

public class FeedRootRecyclerView extends BetterRecyclerView {
    public FeedRootRecyclerView(Context context) {
        super(context);
    }

    public FeedRootRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedRootRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Because super is not called, the request also never reaches this view's own parents.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // 忽略子控件的请求，不允许屏蔽自身的滑动事件
    }
}
