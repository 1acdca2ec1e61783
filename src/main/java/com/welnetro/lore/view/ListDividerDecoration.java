package com.welnetro.lore.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 针对普通列表显示分割线的item decoration
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private int inset;
    private Drawable mDivider;
    private int orientation;
    private int dividerSize = 2;
    private boolean showHeader = true;
    private boolean showFooter = true;
    private boolean showSecondLast = true; //是否显示倒数第二项的分割线
    private Paint paint;
    private Context context;

    /**
     * Orientation must be HORIZONTAL or VERTICAL, else this throws. The drawable's intrinsic
     * height becomes the divider size for both orientations.
     */
    public ListDividerDecoration(Context context, int orientation, int drawableId) {
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }
        this.context = context;
        this.orientation = orientation;

        mDivider = ContextCompat.getDrawable(context, drawableId);
        dividerSize = mDivider.getIntrinsicHeight();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        int itemPosition = lm.getPosition(view);

        // These skip rules match drawVertical. The footer, second-to-last and header rows lose
        // their divider when disabled, as do view type 6 (load more) and the row above it.
        if (!showFooter && itemPosition == lm.getItemCount() - 1) {
            //最后一行不显示分割线
            return;
        }
        if (!showSecondLast && itemPosition == lm.getItemCount() - 2) {
            return;
        }
        if (!showHeader && itemPosition == 0) {
            return;
        }
        if (lm.getItemViewType(view) == 6) {
            //加载更多不显示分割线
            return;
        }
        // findViewByPosition finds only attached views, so if the next item is not laid out yet,
        // the divider is kept.
        View nextView = lm.findViewByPosition(itemPosition + 1);
        if (nextView != null && lm.getItemViewType(nextView) == 6) {
            //加载更多上面一行不显示分割线
            return;
        }

        // Always a bottom offset, whatever the orientation.
        outRect.set(0, 0, 0, dividerSize);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // VERTICAL calls drawHorizontal, which paints bars to the right of children. HORIZONTAL
        // calls drawVertical, which paints lines below them.
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Adding translationY makes the line follow item animations. The line spans the padded
            // width.
            final int top = (int) (child.getBottom() + params.bottomMargin + child.getTranslationY());
            final int bottom = top + dividerSize;

            RecyclerView.LayoutManager lm = parent.getLayoutManager();
            int position = lm.getPosition(child);
            if (!this.showHeader && position == 0) {
                //第一列不绘制
                continue;
            }
            if (!this.showFooter && position == lm.getItemCount() - 1) {
                //最后一列不绘制
                continue;
            }
            if (!this.showSecondLast && position == lm.getItemCount() - 2) {
                //倒数第二列不绘制
                continue;
            }
            if (lm.getItemViewType(child) == 6) {
                //加载更多不绘制下面的线
                continue;
            }
            View nextView = lm.findViewByPosition(position + 1);
            if (nextView != null && lm.getItemViewType(nextView) == 6) {
                //加载更多上面一行不绘制底线
                continue;
            }

            if (mDivider != null) {
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }

            if (paint != null) {
                c.drawRect(left + inset, top, right - inset, bottom, paint);
            }
        }
    }

    /**
     * Paints a bar right of each child across the padded height, with none of the skip rules.
     */
    private void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;

            if (mDivider != null) {
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }

            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    /**
     * Affects both the offset and the drawing of item 0.
     */
    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }
}
