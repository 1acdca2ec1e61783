package com.welnetro.lore.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical list that measures all its items, so a wrap_content RecyclerView inside a scroll view
 * takes the full height of its content; the outer view does the scrolling.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }
}
