/*
 * A radio button that can mark itself right or wrong. correct(), error() and reset() set at most
 * one of two flags and then redraw. onDraw paints the matching bitmap at the button's top-left
 * corner, over the normal radio drawing. Each bitmap is decoded lazily the first time it is drawn
 * and then kept.
 */
package com.welnetro.rank.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.support.v7.widget.AppCompatRadioButton
import android.util.AttributeSet

class RankCheckedButton(context: Context, attrs: AttributeSet?) : AppCompatRadioButton(context, attrs) {

    private var isRight = false
    private var isWrong = false
    private val rightBitmap: Bitmap by lazy { BitmapFactory.decodeResource(resources, android.R.drawable.ic_media_play) }
    private val wrongBitmap: Bitmap by lazy { BitmapFactory.decodeResource(resources, android.R.drawable.ic_media_pause) }

    fun correct() {
        isRight = true
        isWrong = false
        invalidate()
    }

    fun error() {
        isWrong = true
        isRight = false
        invalidate()
    }

    fun reset() {
        isRight = false
        isWrong = false
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (isRight) {
            canvas.drawBitmap(rightBitmap, 0f, 0f, null)
        } else if (isWrong) {
            canvas.drawBitmap(wrongBitmap, 0f, 0f, null)
        }
    }
}
