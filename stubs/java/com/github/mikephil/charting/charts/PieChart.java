// Stand-in for MPAndroidChart 3.0.x (com.github.PhilJay, JitPack only; not on Maven Central): a plain pie chart view.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

/**
 * Draws the slices of its PieData clockwise from rotationAngle (0 is three o'clock), each sized by
 * its share of the total, with the entry labels and the formatted values inside the slices or,
 * for OUTSIDE_SLICE, outside them on a two-part line. It does not animate or rotate by touch.
 */
public class PieChart extends View {

    private final Legend mLegend = new Legend();
    private final Description mDescription = new Description();
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleBox = new RectF();
    private final float density;

    private PieData mData;
    private float offsetLeft;
    private float offsetTop;
    private float offsetRight;
    private float offsetBottom;
    private float dragDecelerationFrictionCoef = 0.9f;
    private boolean drawCenterText = true;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private boolean highlightPerTapEnabled = true;
    private boolean drawEntryLabels = true;
    private Highlight[] highlighted;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        labelPaint.setColor(0xffffffff);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(13 * density);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(density);
    }

    public Legend getLegend() {
        return mLegend;
    }

    public Description getDescription() {
        return mDescription;
    }

    /** Space (dp) kept free around the pie. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
        invalidate();
    }

    public float getDragDecelerationFrictionCoef() {
        return dragDecelerationFrictionCoef;
    }

    public void setDragDecelerationFrictionCoef(float newValue) {
        // Stores any value as given; MPAndroidChart clamps it to the range 0 to 0.999.
        dragDecelerationFrictionCoef = newValue;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public float getRotationAngle() {
        return rotationAngle;
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
        invalidate();
    }

    public boolean isRotationEnabled() {
        return rotationEnabled;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public boolean isHighlightPerTapEnabled() {
        return highlightPerTapEnabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTapEnabled = enabled;
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
        invalidate();
    }

    public void setEntryLabelColor(int color) {
        labelPaint.setColor(color);
        invalidate();
    }

    /** Entry label size in dp. */
    public void setEntryLabelTextSize(float size) {
        labelPaint.setTextSize(size * density);
        invalidate();
    }

    /** Marks these entries as highlighted; null clears the highlight. */
    public void highlightValues(Highlight[] highs) {
        // Only stored: this stub never draws a highlight, while MPAndroidChart moves highlighted
        // slices out by the selection shift.
        highlighted = highs;
        invalidate();
    }

    public PieData getData() {
        return mData;
    }

    public void setData(PieData data) {
        mData = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws nothing without data, where MPAndroidChart draws its no-data text.
        if (mData == null || mData.getDataSet() == null) {
            return;
        }
        PieDataSet dataSet = mData.getDataSet();
        List<PieEntry> entries = dataSet.getValues();
        float total = 0;
        for (PieEntry entry : entries) {
            total += Math.abs(entry.getValue());
        }
        if (total <= 0) {
            return;
        }
        boolean valuesOutside = dataSet.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE;
        float left = getPaddingLeft() + offsetLeft * density;
        float top = getPaddingTop() + offsetTop * density;
        float width = getWidth() - getPaddingRight() - offsetRight * density - left;
        float height = getHeight() - getPaddingBottom() - offsetBottom * density - top;
        float radius = Math.min(width, height) / 2f;
        if (valuesOutside) {
            // Room for the value lines and texts.
            radius /= 1f + dataSet.getValueLinePart1Length() + dataSet.getValueLinePart2Length() / 2f;
        }
        if (radius <= 0) {
            return;
        }
        float cx = left + width / 2f;
        float cy = top + height / 2f;
        circleBox.set(cx - radius, cy - radius, cx + radius, cy + radius);
        valuePaint.setTextSize(mData.getValueTextSize() * density);
        valuePaint.setColor(mData.getValueTextColor());
        linePaint.setColor(dataSet.getValueLineColor());
        List<Integer> colors = dataSet.getColors();
        float space = dataSet.getSliceSpace();
        IValueFormatter formatter = dataSet.getValueFormatter();

        float angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            PieEntry entry = entries.get(i);
            float sweep = Math.abs(entry.getValue()) / total * 360f;
            slicePaint.setColor(colors.isEmpty() ? 0xff8cebff : colors.get(i % colors.size()));
            // The slice space is taken as degrees of arc, not converted from dp as in
            // MPAndroidChart. Unlike MPAndroidChart, which by default cuts a hole in the middle,
            // this stub draws full slices and no centre text.
            canvas.drawArc(circleBox, angle + space / 2f, Math.max(0, sweep - space), true, slicePaint);

            double mid = Math.toRadians(angle + sweep / 2f);
            float cos = (float) Math.cos(mid);
            float sin = (float) Math.sin(mid);
            // Labels always go inside the slice: the data set's label position is ignored, while
            // MPAndroidChart can place them outside.
            if (drawEntryLabels && entry.getLabel() != null) {
                float r = radius * 0.6f;
                canvas.drawText(entry.getLabel(), cx + r * cos, cy + r * sin - (labelPaint.descent() + labelPaint.ascent()) / 2, labelPaint);
            }
            if (mData.isDrawValuesEnabled()) {
                String text = formatter != null ? formatter.getFormattedValue(entry.getValue(), entry, 0)
                        : String.valueOf(entry.getValue());
                if (valuesOutside) {
                    float r1 = radius * dataSet.getValueLinePart1OffsetPercentage() / 100f;
                    float r2 = radius * (1 + dataSet.getValueLinePart1Length());
                    float x2 = cx + r2 * cos;
                    float y2 = cy + r2 * sin;
                    float x3 = x2 + (cos >= 0 ? 1 : -1) * radius * dataSet.getValueLinePart2Length();
                    canvas.drawLine(cx + r1 * cos, cy + r1 * sin, x2, y2, linePaint);
                    canvas.drawLine(x2, y2, x3, y2, linePaint);
                    valuePaint.setTextAlign(cos >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
                    canvas.drawText(text, x3, y2 - (valuePaint.descent() + valuePaint.ascent()) / 2, valuePaint);
                } else {
                    float r = radius * 0.75f;
                    valuePaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(text, cx + r * cos, cy + r * sin, valuePaint);
                }
            }
            angle += sweep;
        }
    }
}
