/*
 * Draws coloured dividers to the right of and below RecyclerView items and reserves room for them.
 * A DecorationProvider returns, for each adapter position, a DecorationSpec or null for none.
 * getItemOffsets sizes the gaps and onDraw paints rectangles into them, and both ask the same
 * provider. Without setProvider every item gets a 2-pixel gray line on both sides.
 */
package com.welnetro.lore.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DecorationItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * One Paint is reused for every rectangle, and its colour is set again before each draw.
     */
    private Paint paint = new Paint();

    // Provider
    private DecorationProvider provider = new DefaultDecorationProvider();

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View view = parent.getChildAt(i);
            // Only attached children are decorated, and their adapter position is passed to the
            // provider as returned, including NO_POSITION for a child that is being removed.
            int position = parent.getChildAdapterPosition(view);
            DecorationSpec rightDecors = provider.getRightDecoration(position);
            DecorationSpec bottomDecors = provider.getBottomDecoration(position);
            if (rightDecors != null) {
                drawRight(c, view, rightDecors);
            }
            if (bottomDecors != null) {
                drawBottom(c, view, bottomDecors);
            }

        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // The item count of the current layout pass, used to find the last row or the last item.
        int itemCount = state.getItemCount();
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // GridLayoutManager is tested first because it extends LinearLayoutManager; swapping the
        // branches would send grids down the list path.
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager glm = (GridLayoutManager) layoutManager;
            int spanCount = glm.getSpanCount();
            GridLayoutManager.SpanSizeLookup spanSizeLookup = glm.getSpanSizeLookup();
            // column is the span index within the row and currentGrid is the row index. With every
            // span size 1, 7 items in 3 spans fall in rows 0,0,0,1,1,1,2, so lastGrid is 2 and
            // only item 6 loses its bottom gap.
            int column = spanSizeLookup.getSpanIndex(position, spanCount);
            int currentGrid = spanSizeLookup.getSpanGroupIndex(position, spanCount);
            int lastGrid = spanSizeLookup.getSpanGroupIndex(itemCount - 1, spanCount);

            DecorationSpec rightDecors = provider.getRightDecoration(position);
            DecorationSpec bottomDecors = provider.getBottomDecoration(position);
            // The right decoration's thickness becomes this item's left inset, which opens the gap
            // to its left where the previous item in the row paints its drawRight band.
            outRect.left = rightDecors == null ? 0 : rightDecors.thickness;
            outRect.bottom = bottomDecors == null ? 0 : bottomDecors.thickness;

            //第一列左边不偏移
            if (column == 0) {
                // Column 0 has no item to its left, so it gets no inset.
                outRect.left = 0;
            }

            //最后一行底部不偏移
            if (lastGrid == currentGrid) {
                outRect.bottom = 0;
            }
        } else if (layoutManager instanceof LinearLayoutManager) {
            // Lists reserve only bottom space, but onDraw still paints any right decoration the
            // provider returns.
            DecorationSpec bottomDecors = provider.getBottomDecoration(position);
            outRect.bottom = bottomDecors == null ? 0 : bottomDecors.thickness;
            //最后一项底部不偏移
            if (position == itemCount - 1) {
                outRect.bottom = 0;
            }
        } else {
            // Any other layout manager, StaggeredGridLayoutManager included, throws on the first
            // offset query.
            throw new IllegalArgumentException("It is not currently supported StaggeredGridLayoutManager");
        }
    }

    /**
     * Fills a band of spec.thickness directly below the child, shortened by startOffset on the
     * left and endOffset on the right.
     */
    private void drawBottom(Canvas c, View childView, DecorationSpec spec) {
        paint.setColor(spec.color);
        int left = childView.getLeft() + spec.startOffset;
        int right = childView.getRight() - spec.endOffset;
        int top = childView.getBottom();
        int bottom = childView.getBottom() + spec.thickness;
        c.drawRect(left, top, right, bottom, paint);
    }

    /**
     * Fills a band of spec.thickness directly right of the child, shortened by startOffset at the
     * top and endOffset at the bottom.
     */
    private void drawRight(Canvas c, View childView, DecorationSpec spec) {
        paint.setColor(spec.color);
        int left = childView.getRight();
        int right = childView.getRight() + spec.thickness;
        int top = childView.getTop() + spec.startOffset;
        int bottom = childView.getBottom() - spec.endOffset;
        c.drawRect(left, top, right, bottom, paint);
    }

    /**
     * The new provider is used from the next offset query or draw pass.
     */
    public void setProvider(DecorationProvider provider) {
        this.provider = provider;
    }

    public interface DecorationProvider {

        /**
         * Returns the decoration drawn to the right of the item at the given position, or null for none.
         */
        DecorationSpec getRightDecoration(int position);

        /**
         * Returns the decoration drawn below the item at the given position, or null for none.
         */
        DecorationSpec getBottomDecoration(int position);
    }

    /**
     * Returns null for both sides, so subclasses override only the side they decorate.
     */
    public static class EmptyDecorationProvider implements DecorationProvider {
        @Override
        public DecorationSpec getRightDecoration(int position) {
            return null;
        }

        @Override
        public DecorationSpec getBottomDecoration(int position) {
            return null;
        }
    }

    private static class DefaultDecorationProvider implements DecorationProvider {
        /**
         * One shared spec, 2 px gray with no offsets, is returned for every position on both
         * sides.
         */
        private DecorationSpec defaultSpec = new DecorationSpec.DecorationSpecBuilder()
                .setColor(Color.GRAY)
                .setThickness(2)
                .build();
        @Override
        public DecorationSpec getRightDecoration(int position) {
            return defaultSpec;
        }

        @Override
        public DecorationSpec getBottomDecoration(int position) {
            return defaultSpec;
        }
    }
}
