// Stand-in for Todd-Davies ProgressWheel 1.x (JitPack only; not on Maven Central): a ring that fills by degrees, with centred text.
package com.todddavies.components.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A ring whose arc covers progress degrees (0..360) from the top, clockwise, with text lines in the middle. */
public class ProgressWheel extends View {

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleBounds = new RectF();
    private final int barWidth;

    private int progress = 0;
    private String[] splitText = {};

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        barWidth = (int) (3 * density);
        rimPaint.setColor(0xAADDDDDD);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(barWidth);
        barPaint.setColor(0xAA000000);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(barWidth);
        textPaint.setColor(0xFF000000);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** The text shown in the middle; "\n" starts a new line. */
    public void setText(String text) {
        splitText = text == null ? new String[0] : text.split("\n");
        invalidate();
    }

    /** Sets the filled arc in degrees (360 is a full ring). */
    public void setProgress(int degrees) {
        progress = degrees;
        postInvalidate();
    }

    /** Adds degrees to the arc, wrapping past 360. */
    public void incrementProgress(int amount) {
        progress += amount;
        if (progress > 360) {
            progress %= 360;
        }
        postInvalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int size = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight() - size) / 2f + barWidth / 2f;
        float top = getPaddingTop() + (h - getPaddingTop() - getPaddingBottom() - size) / 2f + barWidth / 2f;
        circleBounds.set(left, top, left + size - barWidth, top + size - barWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(circleBounds, 360, 360, false, rimPaint);
        canvas.drawArc(circleBounds, -90, progress, false, barPaint);
        float lineHeight = textPaint.descent() - textPaint.ascent();
        float y = getHeight() / 2f - lineHeight * (splitText.length - 1) / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        for (String line : splitText) {
            canvas.drawText(line, getWidth() / 2f - textPaint.measureText(line) / 2f, y, textPaint);
            y += lineHeight;
        }
    }
}
