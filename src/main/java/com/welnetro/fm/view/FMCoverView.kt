/*
 * Draws a cover bitmap stretched to fill the view, and hosts one FMRotateView child that is
 * measured with the same specs and laid over the whole area. The bitmap is rendered into an
 * off-screen copy at the view's size, and onDraw only copies that result to the screen. The copy
 * is made in setBitmap if the view already has a width, or else later in onSizeChanged.
 */
package com.welnetro.fm.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.ViewGroup

/**
 * @Description 专辑大图
 */
class FMCoverView(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {

    private val bitmapPaint = Paint()
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Copy of bitmap stretched to the view's current width and height. It is null when no bitmap
     * is set or before the first size pass.
     */
    private var renderedBitmap: Bitmap? = null
    private var bitmap: Bitmap? = null
    private var rotateView: FMRotateView? = null

    init {
        bitmapPaint.isFilterBitmap = true
        borderPaint.strokeWidth = 10f
        borderPaint.style = Paint.Style.STROKE
        borderPaint.color = Color.parseColor("#3F000000")
        setWillNotDraw(false)
    }

    fun setBitmap(bmp: Bitmap?) {
        bitmap = bmp
        // When the width is still 0 the bitmap is only stored, and onSizeChanged renders it later.
        // A null bitmap drops the rendered copy at once and redraws.
        if (bmp != null && width != 0) {
            renderBitmap(width, height)
        } else if (bmp == null) {
            renderedBitmap = null
            invalidate()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Expects the first child to be an FMRotateView; a child of any other type makes this cast
        // throw.
        rotateView = getChildAt(0) as FMRotateView
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        rotateView?.measure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        rotateView?.layout(0, 0, measuredWidth, measuredHeight)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (bitmap != null && w > 0 && h > 0) {
            renderBitmap(w, h)
        }
    }

    private fun renderBitmap(w: Int, h: Int) {
        // Allocates a new bitmap on each call and draws the source into the full w×h rect, so the
        // source is stretched and its aspect ratio is not kept.
        renderedBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(renderedBitmap)
        canvas.drawBitmap(bitmap, null, Rect(0, 0, w, h), bitmapPaint)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        renderedBitmap?.let {
            canvas.drawBitmap(it, 0f, 0f, bitmapPaint)
        }
    }

    fun onStart() {
    }

    fun onStop() {
    }

    fun onPause() {}

    fun onResume() {}
}
