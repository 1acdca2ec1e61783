/*
 * Small UI helpers: dp-to-pixel conversion, a status bar height lookup, and mapping share channel
 * numbers 0 to 4 to channel names. ShareUtils is another name for the same object.
 */
package com.welnetro.base.util

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue

import com.welnetro.base.BaseApplication

typealias ShareUtils = UiUtils

object UiUtils {
fun dpToPx(dp: Float): Float {
    val application = BaseApplication.getApplication()
    // Uses the application's display metrics; at density 2.0, 16dp gives 32f.
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, dp, application.resources.displayMetrics).toFloat()
}

fun dpToPx(dp: Float, context: Context) =
        TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).toFloat()

fun getStatusBarHeight(resources: Resources): Int {
    // If the system has no status_bar_height dimen, the id is 0 and getDimensionPixelSize throws
    // Resources.NotFoundException.
    val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
    return resources.getDimensionPixelSize(resourceId)
}

fun isValidChannel(channel: Int): Boolean {
    return channel in 0..4
}

fun getChannelName(channel: Int) = when (channel) {
    // 微信好友
    0 -> "wechatfriend"
    // 微信朋友圈
    1 -> "wechatcircle"
    // 微博
    2 -> "sina"
    // QQ好友
    3 -> "qqfriend"
    // QQ空间
    4 -> "qqzone"
    else -> ""
}
}
