/*
 * Draws a countdown ring as a stroked arc that starts at 12 o'clock and sweeps clockwise as
 * millisUntilFinished falls over a 10000 ms span. The arc switches from the normal color to the
 * warning color near the end. bitmapHeight sets the ring's diameter and drives the measured size,
 * and onSizeChanged then places the arc rectangle below RankView.getTopInset(). Nothing is drawn
 * until both a time and a non-empty rectangle exist.
 */
package com.welnetro.rank.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.welnetro.base.util.UiUtils

class RankArcView(context: Context,
                  attrs: AttributeSet?) : View(context, attrs) {

    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val arcRect = RectF()
    private val warningColor = Color.parseColor("#FC316C")
    private val normalColor = Color.parseColor("#2BBEE7")

    var bitmapHeight = 0
        set(value) {
            if (field == value) return
            field = value
            // requestLayout only re-measures. The arc rectangle is recomputed in onSizeChanged,
            // which runs only if the resulting size actually changes.
            requestLayout()
        }

    /**
     * -1 means no countdown yet, and onDraw skips drawing in that case.
     */
    var millisUntilFinished = -1L
        set(value) {
            if (field == value) return
            field = value
            invalidate()
        }

    init {
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeWidth = UiUtils.dpToPx(4f, context)
    }

    override fun onDraw(canvas: Canvas) {
        if (millisUntilFinished == -1L || arcRect.width() <= 0) return
        // Maps the elapsed part of 10000 ms to degrees: 10000 ms left gives 0°, 3000 ms gives
        // 252°, and 0 ms gives a full 360°.
        val angle = (10000 - millisUntilFinished)*360f/10000
        // The warning color therefore applies once 3000 ms or less remain.
        if (angle < 252) {
            strokePaint.color = normalColor
        } else {
            strokePaint.color = warningColor
        }
        canvas.drawArc(arcRect, -90f, angle, false, strokePaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (bitmapHeight == 0) {
           super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        } else {
            // Width adds one stroke width, and height adds 1.5 stroke widths using integer
            // division. For example, bitmapHeight 100 with a 9 px stroke measures 109 by 112.
            setMeasuredDimension(bitmapHeight + strokePaint.strokeWidth.toInt(),
                    bitmapHeight + strokePaint.strokeWidth.toInt()/2*3)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Without a diameter the arc rectangle stays empty, which onDraw treats as nothing to
        // draw.
        if (bitmapHeight == 0) return
        updateArcRect()
    }

    private fun updateArcRect() {
        val r = bitmapHeight/2f
        val cX = width/2f
        // The centre sits in the middle of the width, and below the top inset by the radius plus
        // half the stroke, because the stroke is drawn centred on the arc's path.
        val cY = RankView.getTopInset() + r + strokePaint.strokeWidth/2
        arcRect.set(cX-r, cY-r, cX+r, cY+r)
    }
}
