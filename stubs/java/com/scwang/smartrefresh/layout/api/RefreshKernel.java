// Stand-in for SmartRefreshLayout 1.0.5 (com.scwang.smartrefresh, JCenter only; not on Maven Central): handed to headers.
package com.scwang.smartrefresh.layout.api;

/** What the layout gives its header in onInitialized. */
public interface RefreshKernel {
    RefreshLayout getRefreshLayout();
}
