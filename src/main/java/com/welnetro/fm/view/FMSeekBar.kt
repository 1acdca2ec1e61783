/*
 * A horizontal seek bar drawn from two drawables that are rasterised on each size change: a 10 px
 * progress strip used as a shader for the line left of the thumb, and a square thumb image as tall
 * as the view. The position is held only in thumbRect, whose centre x marks progress. Touches move
 * it and report a 0–100 value through OnSeekListener, and setProgress moves it from code.
 * setProgress reads the current width and height, so a call before the first layout places the
 * thumb using zero sizes.
 */
package com.welnetro.fm.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.support.annotation.IntRange
import android.support.v4.content.res.ResourcesCompat
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.welnetro.fm.R

/**
 * @Description 可拖動的進度條
 */
class FMSeekBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    companion object

    /**
     * onProgressChanging fires on every down and move with the live value. onProgressChanged fires
     * on up or cancel with the value where the thumb stopped.
     */
    interface OnSeekListener {
        fun onProgressChanging(progress: Int)
        fun onProgressChanged(progress: Int)
    }

    private val progressPaint = Paint()
    private val trackPaint = Paint()
    private val thumbPaint = Paint()
    /**
     * A square box whose side equals the view height, centred on the thumb's x position.
     */
    private val thumbRect = RectF()
    private val thumbMatrix = Matrix()

    var listener: OnSeekListener? = null

    init {
        trackPaint.strokeWidth = 10f
        trackPaint.color = Color.parseColor("#C8C8C8")
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Starts the thumb centred on x 0, which is progress 0. For example, h = 40 gives a box
        // from -20 to 20.
        thumbRect.set(-h / 2f, 0f, h / 2f, h.toFloat())
        var drawable = ResourcesCompat.getDrawable(resources, R.drawable.shape_seek_bar_progress, null)
        if (drawable != null) {
            // The shader is not shifted, so each point on the progress line takes its colour from
            // the strip column at the same x. The part of the strip that shows grows as the thumb
            // moves right.
            val progressBitmap = Bitmap.createBitmap(w, 10, Bitmap.Config.RGB_565)
            drawable.bounds = Rect(0, 0, progressBitmap.width, progressBitmap.height)
            drawable.draw(Canvas(progressBitmap))
            val shader = BitmapShader(progressBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            progressPaint.isFilterBitmap = true
            progressPaint.shader = shader
            progressPaint.strokeWidth = 10f
        }
        drawable = ResourcesCompat.getDrawable(resources, R.drawable.shape_seek_bar_circle, null)
        if (drawable != null) {
            val thumbBitmap = Bitmap.createBitmap(h, h, Bitmap.Config.RGB_565)
            drawable.bounds = Rect(0, 0, thumbBitmap.width, thumbBitmap.height)
            drawable.draw(Canvas(thumbBitmap))
            val shader = BitmapShader(thumbBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            thumbPaint.isFilterBitmap = true
            thumbPaint.shader = shader
        }
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawLine(0f, height / 2f, thumbRect.centerX(), height / 2f, progressPaint)
        canvas.drawLine(thumbRect.centerX(), height / 2f, width.toFloat(), height / 2f, trackPaint)
        // Moves the thumb shader's origin to the box's top-left corner, so the h×h thumb image
        // follows the thumb instead of staying at the view's left edge.
        thumbMatrix.setTranslate(thumbRect.left, thumbRect.top)
        thumbPaint.shader?.setLocalMatrix(thumbMatrix)
        canvas.drawCircle(thumbRect.centerX(), height / 2f, height / 2f, thumbPaint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Runs before the enabled check, so a disabled bar still keeps the parent from taking the
        // gesture and still consumes every touch.
        parent.requestDisallowInterceptTouchEvent(true)
        if (!isEnabled) {
            return true
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN,
            MotionEvent.ACTION_MOVE -> {
                // Jumps the thumb centre to the finger's x. Progress is then the centre divided by
                // the width times 100; for example, a touch at x 150 on a 300 px bar gives 50.
                val dx = event.x - thumbRect.centerX()
                thumbRect.offset(dx, 0f)
                invalidate()
                listener?.onProgressChanging((thumbRect.centerX() / width * 100).toInt())
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> listener?.onProgressChanged((thumbRect.centerX() / width * 100).toInt())
        }
        return true
    }

    fun setProgress(@IntRange(from = 0, to = 100) progress: Int) {
        // Example: progress 25 on a 400×40 bar gives x 100, so the box spans 80 to 120.
        val x = progress / 100f * width
        thumbRect.left = x - height / 2
        thumbRect.right = x + height / 2
        invalidate()
    }
}
