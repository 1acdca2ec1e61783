/*
 * Draws a bitmap at its natural pixel size and spins the whole view in a linear, endlessly
 * repeating ten-second turn. startRotation and stopRotation check whether the animator is running,
 * so repeated calls change nothing. Detaching from the window stops the spin and resets the angle.
 */
package com.welnetro.fm.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

/**
 * @Description 封面旋转
 */
class FMRotateView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val paint = Paint()
    private var bitmap: Bitmap? = null

    /**
     * Each frame writes the animated angle into View.rotation. This turns the whole view about its
     * pivot, which is the centre by default, rather than rotating the canvas in onDraw.
     */
    private val rotationAnimator = ValueAnimator.ofFloat(0f, 359f).apply {
        interpolator = LinearInterpolator()
        duration = 10000
        repeatCount = ValueAnimator.INFINITE
        repeatMode = ValueAnimator.RESTART
        addUpdateListener {
            rotation = it.animatedValue as Float
        }
    }

    init {
        paint.isFilterBitmap = true
    }

    fun startRotation() {
        if (!rotationAnimator.isRunning) {
            rotationAnimator.start()
        }
    }

    fun stopRotation() {
        if (rotationAnimator.isRunning) {
            rotationAnimator.cancel()
            rotation = 0f
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopRotation()
    }

    fun setBitmap(bitmap: Bitmap?) {
        if (bitmap == null) {
            this.bitmap = bitmap
            invalidate()
            return
        }
        // Matching dimensions only need a redraw. A size change needs requestLayout because
        // onMeasure sizes the view to the bitmap. The first bitmap after none also takes this
        // path, because the null-safe width comparison is false.
        if (this.bitmap?.width == bitmap.width && this.bitmap?.height == bitmap.height) {
            this.bitmap = bitmap
            invalidate()
        } else {
            this.bitmap = bitmap
            requestLayout()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With no bitmap, standard View measuring applies. Otherwise the specs are ignored and the
        // view takes the bitmap's pixel size.
        if (bitmap == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        } else {
            setMeasuredDimension(bitmap!!.width, bitmap!!.height)
        }
    }

    override fun onDraw(canvas: Canvas) {
        bitmap?.let { canvas.drawBitmap(it, 0f, 0f, paint) }
    }
}
