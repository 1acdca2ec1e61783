package com.welnetro.lore.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * Image grid nested in a list item: it does not scroll by itself, so drags over it scroll the
 * outer list while taps still reach the images.
 */
public class MyGridLayoutManager extends GridLayoutManager {

    public MyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
