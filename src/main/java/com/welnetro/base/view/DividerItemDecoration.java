/*
 * Draws a solid colored strip below each RecyclerView row. getItemOffsets reserves dividerSize
 * pixels under each item, and onDraw paints into that gap. Both must apply the same skip rules: an
 * item excluded by the first, last or second-to-last flag gets neither space nor paint. Only the
 * last-item flag has a setter; the other two keep their default of true.
 */
package com.welnetro.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{android.R.attr.listDivider,};

    private Paint paint;

    private Drawable divider;

    /**
     * Thickness in pixels of both the reserved gap and the painted strip; the constructor
     * overwrites this default.
     */
    private int dividerSize = 2;

    private boolean showFirstDivider = true;

    private boolean showLastDivider = true;

    private boolean showSecondLastDivider = true;

    /**
     * Subtracted from each end of the painted rectangle; at its default of 0, the strip spans from
     * the left padding to the right padding.
     */
    private int inset;

    private int orientation;

    private Context context;

    public DividerItemDecoration(Context context,int orientation, int dividerSize, int bgColor) {

        // Only LinearLayoutManager.VERTICAL or HORIZONTAL is accepted; any other value throws
        // IllegalArgumentException before any field is set.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }

        this.context = context;
        this.orientation = orientation;
        this.dividerSize = dividerSize;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(bgColor);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        int position = layoutManager.getPosition(view);

        // Example: with 5 items and showLastDivider false, position 4 returns here with outRect
        // untouched, so no gap is left below it. With a single item, position 0 matches both the
        // first and the last checks.
        if ((!showLastDivider && position == layoutManager.getItemCount() - 1) || (!showSecondLastDivider && position == layoutManager.getItemCount()-2) || (!showFirstDivider && position == 0)) {
            return;
        }

        //为分隔线预留空间
        outRect.set(0, 0, 0, dividerSize);
    }


    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        // Both orientations draw each divider below its child. getItemOffsets reserves bottom
        // space in both cases.
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawHorizontal(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The top edge starts just under the child's bottom margin and adds translationY, so
            // the strip moves with a row while it is animating.
            final int top = (int) (child.getBottom() + params.bottomMargin + child.getTranslationY());
            final int bottom = top + dividerSize;

            RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
            int position = layoutManager.getPosition(child);
            // These are the same exclusions as in getItemOffsets; drawing without a reserved gap
            // would paint over the next row.
            if ((!showFirstDivider && position == 0) || (!showLastDivider && position == layoutManager.getItemCount() - 1) || (!showSecondLastDivider && position == layoutManager.getItemCount()-2))
                continue;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (paint != null) {
                // The paint rectangle is drawn after the drawable, so the color strip lies on top
                // where both are present.
                c.drawRect(left + inset, top, right - inset, bottom, paint);
            }
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;

            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    /**
     * Offsets pick up the new value on the next layout pass; drawing picks it up on the next draw.
     */
    public void setShowLastDivider(boolean showLastDivider){
        this.showLastDivider = showLastDivider;
    }
}
