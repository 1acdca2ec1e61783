package com.welnetro.detectimage.view

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import com.welnetro.detectimage.R

/**
 * Shows at most [TRIM_LENGTH] characters of a long text, followed by "…" and a coloured "查看更多".
 * Shorter texts are shown whole. A tap is handled by the click listener set on the view.
 */
class ReadMoreTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle) :
        AppCompatTextView(context, attrs, defStyleAttr) {

    override fun setText(text: CharSequence?, type: BufferType?) {
        if (text == null || text.length <= TRIM_LENGTH) {
            super.setText(text, type)
            return
        }
        val more = "查看更多"
        val trimmed = SpannableStringBuilder(text, 0, TRIM_LENGTH).append("…").append(more)
        trimmed.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimary)),
                trimmed.length - more.length, trimmed.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        super.setText(trimmed, BufferType.SPANNABLE)
    }

    companion object {
        private const val TRIM_LENGTH = 120
    }
}
