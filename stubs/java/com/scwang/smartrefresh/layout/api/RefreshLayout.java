// Stand-in for SmartRefreshLayout 1.0.5 (com.scwang.smartrefresh, JCenter only; not on Maven Central): the layout's interface.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    /** Ends the refresh after a minimum of one second of showing it. */
    RefreshLayout finishRefresh();

    /** Ends the refresh after the given delay in milliseconds. */
    RefreshLayout finishRefresh(int delayed);

    /** Ends the refresh, reporting success or failure to the header. */
    RefreshLayout finishRefresh(boolean success);

    /** Ends a load-more in progress. */
    RefreshLayout finishLoadmore();

    boolean isRefreshing();

    /** Starts a refresh as if pulled; false when the layout is busy. */
    boolean autoRefresh();

    /** Starts a refresh after the given delay in milliseconds; false when the layout is busy. */
    boolean autoRefresh(int delayed);
}
