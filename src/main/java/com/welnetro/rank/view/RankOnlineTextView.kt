/*
 * Draws an answer option as a pill-shaped box whose look follows an integer state. A 1 dp border
 * is always drawn, then a fill chosen by the state, then the text on top. In the pending,
 * full-size and finished states the fill is clipped to the left `percent` share of the width,
 * which makes it act as a progress bar. Clicks pass through the view itself, so an external
 * listener fires only on a tap while unchecked, and that tap also moves the state to checked.
 */
package com.welnetro.rank.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.View
import com.welnetro.base.util.UiUtils

class RankOnlineTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs), View.OnClickListener {

    companion object {
        //未点击
        const val STATE_UNCHECKED = 1
        //已点击
        const val STATE_CHECKED = 2
        /**
         * States 3 to 5 draw a fill clipped to percent. State 6 draws only the border, and state 7
         * fills the whole box with the disabled paint.
         */
        const val STATE_PENDING = 3
        const val STATE_FULL_SIZE = 4
        const val STATE_FINISHED = 5
        const val STATE_FINISHED_LEFT_TIME = 6
        const val STATE_DISABLED = 7
    }

    /**
     * Set to half the height in onSizeChanged, so the short ends become semicircles.
     */
    private var cornerRadius = 0f
    private var clickListener: OnClickListener? = null
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val loadingPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val disabledPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val pendingPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val failedPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val donePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bounds = RectF()
    private val clipBounds = RectF()

    //0-1
    var percent = -1f
        set(value) {
            if (field == value) return
            field = value
            // The clip width is width times percent, so 0.25 on a 200 px view fills 50 px. The
            // default -1 gives a negative width, so nothing is filled. Before layout the width is
            // 0, so onSizeChanged recomputes this rect.
            clipBounds.set(0f, 0f, width*percent, bottom.toFloat())
            invalidate()
        }

    /**
     * Starts unchecked. For a value outside 1 to 7 the setter keeps the current text color but
     * still redraws.
     */
    var state: Int = 1
        set(value) {
            if (field == value) return
            field = value
            when (field) {
                STATE_UNCHECKED -> setTextColor(Color.parseColor("#2F3D48"))
                STATE_CHECKED -> setTextColor(Color.WHITE)
                STATE_PENDING -> setTextColor(Color.parseColor("#2F3D48"))
                STATE_FULL_SIZE -> setTextColor(Color.parseColor("#2F3D48"))
                STATE_FINISHED -> setTextColor(Color.parseColor("#2F3D48"))
                STATE_FINISHED_LEFT_TIME -> setTextColor(Color.parseColor("#2F3D48"))
                STATE_DISABLED -> setTextColor(Color.parseColor("#B0BFCD"))
            }
            invalidate()
        }

    init {
        borderPaint.color = Color.parseColor("#E4E9EF")
        borderPaint.style = Paint.Style.STROKE
        borderPaint.strokeWidth = UiUtils.dpToPx(1f, context)
        loadingPaint.color = Color.parseColor("#734DF2")
        disabledPaint.color = Color.parseColor("#ECF0F3")
        pendingPaint.color = Color.parseColor("#2BBEE7")
        failedPaint.color = Color.parseColor("#FFC2D2")
        donePaint.color = Color.parseColor("#E7EAEF")
        // Registers this view as its own listener through super, because the override below only
        // stores the caller's listener.
        super.setOnClickListener(this)
    }

    override fun setOnClickListener(listener: OnClickListener?) {
        // The caller's listener is stored rather than registered, so it is reached only through
        // onClick below.
        clickListener = listener
    }

    override fun onClick(view: View?) {
        // Only a tap in STATE_UNCHECKED changes the state and notifies the listener. Later taps do
        // nothing until the state is set back to unchecked.
        if (state == STATE_UNCHECKED) {
            state = STATE_CHECKED
            clickListener?.onClick(view)
        }
    }

    override fun onDraw(canvas: Canvas) {
        // The border is drawn in every state, underneath any fill.
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, borderPaint)
        when (state) {
            STATE_UNCHECKED -> {}
            STATE_CHECKED -> {
                canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, loadingPaint)
            }
            STATE_PENDING -> {
                // save and restore limit the clip to this fill, so the text drawn later by
                // super.onDraw is not cut off.
                canvas.save()
                canvas.clipRect(clipBounds)
                canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, pendingPaint)
                canvas.restore()
            }
            STATE_FULL_SIZE -> {
                canvas.save()
                canvas.clipRect(clipBounds)
                canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, failedPaint)
                canvas.restore()
            }
            STATE_FINISHED -> {
                canvas.save()
                canvas.clipRect(clipBounds)
                canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, donePaint)
                canvas.restore()
            }
            STATE_FINISHED_LEFT_TIME -> {}
            STATE_DISABLED -> canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, disabledPaint)
        }
        // Drawn last so the text lies on top of the fills.
        super.onDraw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Runs on every size change. The clip uses the current percent, so a percent set before
        // layout takes effect here.
        cornerRadius = height/2f
        bounds.set(0f, 0f, width.toFloat(), height.toFloat())
        clipBounds.set(0f, 0f, width*percent, height.toFloat())
    }
}
