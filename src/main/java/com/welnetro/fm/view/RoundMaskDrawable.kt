/*
 * Fills its bounds with a translucent dark pill shape. The corner radius is half the height, so
 * the short ends are full semicircles. Alpha and colour-filter changes are applied to its single
 * paint.
 */
package com.welnetro.fm.view

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable

/**
 * @Description 圆角遮罩
 */
class RoundMaskDrawable : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        paint.color = Color.parseColor("#7F000000")
    }

    override fun draw(canvas: Canvas) {
        // For example, bounds of 200×40 give a corner radius of 20 on both axes.
        canvas.drawRoundRect(RectF(bounds.left.toFloat(), bounds.top.toFloat(), bounds.right.toFloat(), bounds.bottom.toFloat()),
                bounds.height() / 2f,
                bounds.height() / 2f,
                paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
