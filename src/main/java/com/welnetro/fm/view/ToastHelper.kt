/*
 * Shows custom, centered, short toasts for subscription and payment outcomes. Each one inflates
 * either a text-only layout or an icon-plus-text layout against the application context. Every
 * show method passes its toast through replaceCurrentToast before calling show. The single
 * lastToast field therefore lets each new toast cancel the one before it instead of queuing behind
 * it. Because the object is a process-wide singleton, this field is shared by all callers.
 */
package com.welnetro.fm.view

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.welnetro.base.BaseApplication
import com.welnetro.fm.R

/**
 * 显示toast的工具类
 */
object ToastHelper {


    /**
     * The most recent toast shown by any method here; null until the first show.
     */
    private var lastToast : Toast?= null

    // 替换当前的toast
    private fun replaceCurrentToast(toast:Toast){
        // On the very first call there is nothing to cancel, so the safe call skips it.
        lastToast?.cancel()
        lastToast = toast
    }

    /**
     * setText:
     *         您已订阅 showName ！
     *         现在去收听吧～
     */
    fun showSubscribedTip(showName: String?) {
        val prefix = "您已订阅 "
        val suffix = " ！\n现在去收听吧～"
        // A null showName is interpolated as "null" and bolded like any other name.
        val span = SpannableString("$prefix$showName$suffix")
        // 部分文字加粗
        span.setSpan(StyleSpan(Typeface.BOLD), prefix.length, "$prefix$showName".length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        // The cast only succeeds because the root of toast_fm_tv is a TextView.
        // showUnsubscribeSuccess relies on the same layout.
        val contentView = View.inflate(BaseApplication.getInstance(), R.layout.toast_fm_tv, null) as TextView
        contentView.text = span
        // Built directly around a custom view with the application context, so no activity is
        // needed.
        val toast = Toast(BaseApplication.getInstance())
        toast.duration = Toast.LENGTH_SHORT
        toast.view = contentView
        toast.setGravity(Gravity.CENTER, 0, 0)
        // Registered before show, so the previous toast is cancelled first.
        replaceCurrentToast(toast)
        toast.show()
    }

    /**
     * icon_subscribe_success
     * 订阅成功
     */
    fun showSubscribeSuccess() {
        // Uses the icon-plus-text layout, which must contain children with the ids tv and iv.
        // showPayCancelled and showPaySuccess use it too.
        val contentView = View.inflate(BaseApplication.getInstance(), R.layout.toast_fm_iv_tv, null)
        val tv = contentView.findViewById<TextView>(R.id.tv)
        val iv = contentView.findViewById<ImageView>(R.id.iv)
        tv.text = "订阅成功！"
        iv.setImageResource(R.drawable.icon_subscribe_success)
        val toast = Toast(BaseApplication.getInstance())
        toast.duration = Toast.LENGTH_SHORT
        toast.view = contentView
        toast.setGravity(Gravity.CENTER, 0, 0)
        replaceCurrentToast(toast)
        toast.show()

    }

    fun showUnsubscribeSuccess(){
        val contentView = View.inflate(BaseApplication.getInstance(), R.layout.toast_fm_tv, null) as TextView
        val toast = Toast(BaseApplication.getInstance())
        toast.duration = Toast.LENGTH_SHORT
        contentView.text = "成功取消订阅"
        toast.view = contentView
        toast.setGravity(Gravity.CENTER, 0, 0)
        replaceCurrentToast(toast)
        toast.show()
    }

    /**
     * The same icon-plus-text form, differing only in its text and the pay-cancel icon.
     */
    fun showPayCancelled(){
        val contentView = View.inflate(BaseApplication.getInstance(), R.layout.toast_fm_iv_tv, null)
        val tv = contentView.findViewById<TextView>(R.id.tv)
        val iv = contentView.findViewById<ImageView>(R.id.iv)
        tv.text = "你已取消支付"
        iv.setImageResource(R.drawable.icon_pay_cancel)
        val toast = Toast(BaseApplication.getInstance())
        toast.duration = Toast.LENGTH_SHORT
        toast.view = contentView
        toast.setGravity(Gravity.CENTER, 0, 0)
        replaceCurrentToast(toast)
        toast.show()
    }

    fun showPaySuccess(){
        val contentView = View.inflate(BaseApplication.getInstance(), R.layout.toast_fm_iv_tv, null)
        val tv = contentView.findViewById<TextView>(R.id.tv)
        val iv = contentView.findViewById<ImageView>(R.id.iv)
        tv.text = "支付成功"
        // Payment success reuses the subscribe-success icon.
        iv.setImageResource(R.drawable.icon_subscribe_success)
        val toast = Toast(BaseApplication.getInstance())
        toast.duration = Toast.LENGTH_SHORT
        toast.view = contentView
        toast.setGravity(Gravity.CENTER, 0, 0)
        replaceCurrentToast(toast)
        toast.show()
    }
}
