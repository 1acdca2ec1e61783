/*
 * A TextView whose typeface is replaced by the DIN1451.ttf font from assets, loaded again for each
 * instance.
 */
package com.welnetro.base.view

import android.content.Context
import android.graphics.Typeface
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

class NumberTypeFaceTextView(context: Context?, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    init {
        typeface = Typeface.createFromAsset(resources.assets, "DIN1451.ttf")
    }
}
