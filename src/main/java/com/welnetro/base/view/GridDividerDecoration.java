/*
 * Reserves space for grid divider lines in a RecyclerView and paints them. getItemOffsets opens a
 * gap right of and below each cell, and onDraw fills those gaps with the paint. Both rely on
 * isLastColumn, which takes the span count from a GridLayoutManager and treats any other layout
 * manager as one column.
 */
package com.welnetro.base.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Divider lines dividerSize px wide in the given colour between the cells of a grid: right of every
 * cell but the last column's, and below every cell.
 */
public class GridDividerDecoration extends RecyclerView.ItemDecoration {

    private final int dividerSize;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GridDividerDecoration(int dividerSize, int color) {
        this.dividerSize = dividerSize;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    private int spanCount(RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        return manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
    }

    private boolean isLastColumn(RecyclerView parent, View view) {
        int position = parent.getChildAdapterPosition(view);
        // Works from the adapter position, so it assumes each item takes one span. With 3 spans,
        // positions 2, 5 and 8 are last; with one column, every item is last and no right line is
        // drawn. NO_POSITION, as for a view being removed, counts as not last.
        return position != RecyclerView.NO_POSITION && (position + 1) % spanCount(parent) == 0;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, isLastColumn(parent, view) ? 0 : dividerSize, dividerSize);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Margins widen the box so the lines are drawn outside the cell's margins, where the
            // offsets from getItemOffsets leave the gap.
            int left = child.getLeft() - params.leftMargin;
            int top = child.getTop() - params.topMargin;
            int right = child.getRight() + params.rightMargin;
            int bottom = child.getBottom() + params.bottomMargin;
            // Below the cell, including the corner under the right line.
            c.drawRect(left, bottom, right + dividerSize, bottom + dividerSize, paint);
            if (!isLastColumn(parent, child)) {
                c.drawRect(right, top, right + dividerSize, bottom, paint);
            }
        }
    }
}
