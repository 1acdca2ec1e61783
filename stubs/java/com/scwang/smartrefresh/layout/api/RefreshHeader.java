// Stand-in for SmartRefreshLayout 1.0.5 (com.scwang.smartrefresh, JCenter only; not on Maven Central): a header view.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/** A view placed above the content of a SmartRefreshLayout that follows the pull and the refresh. */
public interface RefreshHeader {

    View getView();

    SpinnerStyle getSpinnerStyle();

    void setPrimaryColors(int... colors);

    void onInitialized(RefreshKernel kernel, int height, int extendHeight);

    void onHorizontalDrag(float percentX, int offsetX, int offsetMax);

    /** The refresh has started (the header is fully shown). */
    void onStartAnimator(RefreshLayout layout, int height, int extendHeight);

    /** The refresh has finished; returns how long (ms) the header stays before it slides away. */
    int onFinish(RefreshLayout layout, boolean success);

    boolean isSupportHorizontalDrag();

    /** The finger pulls the header down; percent is offset / height. */
    void onPulling(float percent, int offset, int height, int extendHeight);

    /** The header moves back after the finger let go. */
    void onReleasing(float percent, int offset, int height, int extendHeight);

    void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);
}
