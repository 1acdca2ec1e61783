package com.welnetro.detectimage.view

import android.support.v4.view.ViewPager
import android.support.v7.widget.CardView
import android.view.View
import com.welnetro.detectimage.R
import com.welnetro.detectimage.adapter.CardPagerSource

/**
 * Card pager effect: the card in the middle is full size and raised to the adapter's highest
 * elevation; the cards beside it shrink and sink as they move away.
 */
class DetectPageTransformer(private val viewPager: ViewPager, private val adapter: CardPagerSource?) : ViewPager.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        // With side padding the page offset counts from the padded edge, so it is moved back to
        // the middle of the pager.
        val clientWidth = viewPager.measuredWidth - viewPager.paddingLeft - viewPager.paddingRight
        val offset = if (clientWidth > 0) position - viewPager.paddingLeft.toFloat() / clientWidth else position
        val distance = Math.min(Math.abs(offset), 1f)

        val scale = 1f - SCALE_DROP * distance
        page.scaleX = scale
        page.scaleY = scale

        val cardView = page.findViewById<CardView>(R.id.cardView) ?: return
        val elevation = adapter?.elevation ?: return
        if (elevation > 0f) {
            cardView.cardElevation = elevation + elevation * (MAX_ELEVATION_FACTOR - 1) * (1f - distance)
        }
    }

    companion object {
        private const val SCALE_DROP = 0.1f
        private const val MAX_ELEVATION_FACTOR = 4
    }
}
