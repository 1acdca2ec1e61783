// Stand-in for BaseRecyclerViewAdapterHelper 2.9.x (com.github.CymChad, JitPack only; not on Maven Central): touch-based click listener.
package com.chad.library.adapter.base.listener;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Set;

/**
 * Added with RecyclerView.addOnItemTouchListener: a tap on a row reports onItemClick, a tap on a
 * child registered with BaseViewHolder.addOnClickListener reports onItemChildClick, a long press
 * on a row reports onItemLongClick. Positions are data positions (header row excluded).
 */
public abstract class SimpleClickListener implements RecyclerView.OnItemTouchListener {

    private GestureDetectorCompat mGestureDetector;
    private RecyclerView recyclerView;
    protected BaseQuickAdapter baseQuickAdapter;

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (recyclerView == null) {
            this.recyclerView = rv;
            this.baseQuickAdapter = (BaseQuickAdapter) recyclerView.getAdapter();
            mGestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new ItemTouchHelperGestureListener());
        }
        mGestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        mGestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private class ItemTouchHelperGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            BaseViewHolder holder = holderOf(child);
            if (holder == null) {
                return false;
            }
            int position = holder.getLayoutPosition() - adapter().getHeaderLayoutCount();
            Set<Integer> childClickViewIds = holder.getChildClickViewIds();
            for (Integer id : childClickViewIds) {
                View childView = child.findViewById(id);
                if (childView != null && inRangeOfView(childView, e) && childView.isEnabled()) {
                    onItemChildClick(adapter(), childView, position);
                    return true;
                }
            }
            onItemClick(adapter(), child, position);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            BaseViewHolder holder = holderOf(child);
            if (holder != null) {
                onItemLongClick(adapter(), child, holder.getLayoutPosition() - adapter().getHeaderLayoutCount());
            }
        }
    }

    private BaseQuickAdapter adapter() {
        if (baseQuickAdapter == null) {
            baseQuickAdapter = (BaseQuickAdapter) recyclerView.getAdapter();
        }
        return baseQuickAdapter;
    }

    /** The holder of a data row under the touch, or null for no row, the header, empty or load-more row. */
    private BaseViewHolder holderOf(View child) {
        if (child == null) {
            return null;
        }
        RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(child);
        if (!(vh instanceof BaseViewHolder)) {
            return null;
        }
        int type = vh.getItemViewType();
        if (type == BaseQuickAdapter.HEADER_VIEW || type == BaseQuickAdapter.LOADING_VIEW
                || type == BaseQuickAdapter.EMPTY_VIEW || type == BaseQuickAdapter.FOOTER_VIEW) {
            return null;
        }
        return (BaseViewHolder) vh;
    }

    private boolean inRangeOfView(View view, MotionEvent ev) {
        int[] location = new int[2];
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        return !(ev.getRawX() < x || ev.getRawX() > (x + view.getWidth())
                || ev.getRawY() < y || ev.getRawY() > (y + view.getHeight()));
    }

    /** A tap on a row. */
    public abstract void onItemClick(BaseQuickAdapter adapter, View view, int position);

    /** A long press on a row. */
    public abstract void onItemLongClick(BaseQuickAdapter adapter, View view, int position);

    /** A tap on a child view registered with addOnClickListener. */
    public abstract void onItemChildClick(BaseQuickAdapter adapter, View view, int position);

    /** A long press on a registered child view (reported by holders that register long clicks). */
    public abstract void onItemChildLongClick(BaseQuickAdapter adapter, View view, int position);
}
