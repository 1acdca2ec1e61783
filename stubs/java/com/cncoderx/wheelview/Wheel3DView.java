// Stand-in for cncoderx WheelView 1.2 (com.cncoderx.wheelview, JCenter only; not on Maven Central): a 3D wheel picker.
package com.cncoderx.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A vertical wheel of text entries drawn on a cylinder: the centre row is the current one, rows
 * further away shrink and fade. Dragging and flinging turn the wheel, which settles on the
 * nearest row.
 */
public class Wheel3DView extends View {

    private static final int VISIBLE_ITEMS = 7;

    private final List<CharSequence> entries = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private final int itemHeight;
    private final int minimumVelocity;
    private final int maximumVelocity;
    private VelocityTracker velocityTracker;
    private float lastTouchY;
    /** Scroll position in pixels: row i is centred at scrollOffset == i * itemHeight. */
    private int scrollOffset;

    public Wheel3DView(Context context) {
        this(context, null);
    }

    public Wheel3DView(Context context, AttributeSet attrs) {
        // Only the plain View attributes are handled here, since attrs goes straight to super and
        // no wheel attributes are read. Entries, visible row count, cyclic mode and text colours
        // set in layout XML therefore have no effect in this stub, unlike cncoderx WheelView,
        // which reads them from its styleable attributes. Text sizes, colours and row height here
        // are fixed values.
        super(context, attrs);
        float scaled = getResources().getDisplayMetrics().scaledDensity;
        textPaint.setTextSize(16 * scaled);
        textPaint.setColor(0xFF999999);
        textPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setTextSize(18 * scaled);
        selectedPaint.setColor(0xFF333333);
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        itemHeight = (int) (36 * getResources().getDisplayMetrics().density);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setEntries(Collection<? extends CharSequence> newEntries) {
        entries.clear();
        entries.addAll(newEntries);
        scrollOffset = Math.min(scrollOffset, Math.max(0, entries.size() - 1) * itemHeight);
        invalidate();
    }

    public int getItemSize() {
        return entries.size();
    }

    public int getCurrentIndex() {
        if (entries.isEmpty()) {
            return -1;
        }
        int index = Math.round((float) scrollOffset / itemHeight);
        return Math.max(0, Math.min(entries.size() - 1, index));
    }

    public void setCurrentIndex(int index) {
        stopScrolling();
        if (entries.isEmpty()) {
            return;
        }
        index = Math.max(0, Math.min(entries.size() - 1, index));
        scrollOffset = index * itemHeight;
        invalidate();
    }

    public CharSequence getCurrentItem() {
        int index = getCurrentIndex();
        return index < 0 ? null : entries.get(index);
    }

    /** Ends a fling in progress and settles on the row now in the centre. */
    public void stopScrolling() {
        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
        }
        if (!entries.isEmpty()) {
            scrollOffset = getCurrentIndex() * itemHeight;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        int width = resolveSize(getSuggestedMinimumWidth() + (int) (textPaint.getTextSize() * 4), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (entries.isEmpty()) {
            return;
        }
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float radius = (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Each row spans this angle on the cylinder, so VISIBLE_ITEMS rows cover half a turn.
        double itemAngle = Math.PI / VISIBLE_ITEMS;
        int current = getCurrentIndex();
        for (int i = current - VISIBLE_ITEMS / 2 - 1; i <= current + VISIBLE_ITEMS / 2 + 1; i++) {
            if (i < 0 || i >= entries.size()) {
                continue;
            }
            double angle = ((double) i * itemHeight - scrollOffset) / itemHeight * itemAngle;
            if (Math.abs(angle) >= Math.PI / 2) {
                continue;
            }
            float y = centerY + (float) (radius * Math.sin(angle));
            float scale = (float) Math.cos(angle);
            Paint paint = i == current ? selectedPaint : textPaint;
            int alpha = paint.getAlpha();
            paint.setAlpha((int) (255 * scale));
            canvas.save();
            canvas.scale(1f, scale, centerX, y);
            canvas.drawText(entries.get(i).toString(), centerX, y - (paint.descent() + paint.ascent()) / 2, paint);
            canvas.restore();
            paint.setAlpha(alpha);
        }
        float half = itemHeight / 2f;
        canvas.drawLine(0, centerY - half, getWidth(), centerY - half, textPaint);
        canvas.drawLine(0, centerY + half, getWidth(), centerY + half, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (entries.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                }
                lastTouchY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollOffset = clamp(scrollOffset + (int) (lastTouchY - event.getY()));
                lastTouchY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocity) > minimumVelocity) {
                    scroller.fling(0, scrollOffset, 0, -velocity, 0, 0, 0, (entries.size() - 1) * itemHeight);
                    // Ends on a row boundary.
                    int finalY = Math.round((float) scroller.getFinalY() / itemHeight) * itemHeight;
                    scroller.setFinalY(clamp(finalY));
                } else {
                    int target = getCurrentIndex() * itemHeight;
                    scroller.startScroll(0, scrollOffset, 0, target - scrollOffset);
                }
                postInvalidateOnAnimation();
                return true;
            default:
                return true;
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollOffset = clamp(scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    private int clamp(int offset) {
        return Math.max(0, Math.min(offset, Math.max(0, entries.size() - 1) * itemHeight));
    }
}
