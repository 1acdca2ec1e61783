// Stand-in for BaseRecyclerViewAdapterHelper 2.9.x (com.github.CymChad, JitPack only; not on Maven Central): a row of a multi-layout list.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    /** The view type that selects this row's layout in BaseMultiItemQuickAdapter. */
    int getItemType();
}
