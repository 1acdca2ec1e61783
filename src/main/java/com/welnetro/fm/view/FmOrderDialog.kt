/*
 * Builds a centered payment prompt for one program. The create factory fills in the title, brief,
 * image and a price line from the bean, then wires two buttons. The close icon only dismisses the
 * dialog. The unlock button dismisses it and routes to the confirm-order page, passing the
 * program's id, texts, image URL and price. The dialog keeps no state of its own: everything it
 * shows or forwards comes from the bean given to create, which may be null.
 */
package com.welnetro.fm.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.welnetro.base.util.ImageLoader2
import com.welnetro.fm.R
import com.welnetro.fm.bean.FMBean

/**
 * 支付对话框
 */
class FmOrderDialog private constructor(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    /**
     * Since the constructor is private, create is the only way to get a configured instance.
     */
    companion object Factory {

        fun create(context: Context,
                   bean: FMBean.DataBean.ProgramInfoBean?): FmOrderDialog {
            val dialog = FmOrderDialog(context, R.style.CustomProgressDialog)
            dialog.setContentView(R.layout.dialog_fm_order)
            // The `!!` throws if the dialog has no window. Centering must be set after
            // setContentView, on the same window.
            dialog.window!!.attributes.gravity = Gravity.CENTER
            dialog.findViewById<TextView>(R.id.tv_program_name).text = bean?.PROGRAM_TITLE
            dialog.findViewById<TextView>(R.id.tv_program_desc).text = bean?.PROGRAM_BRIEF
            // A null bean or price is interpolated as the text "null".
            val price = "支付${bean?.PROGRAM_PRICE}元可收听本节目哦~"
            val span = SpannableString(price)
            // 部分文字颜色设置
            span.setSpan(ForegroundColorSpan(Color.parseColor("#FF7300")), "支付".length,
                    "支付${bean?.PROGRAM_PRICE}".length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            ImageLoader2.loadImageWithPlaceholder(context,
                    bean?.PROGRAM_IMG_URL, dialog.findViewById(R.id.iv_program))
            dialog.findViewById<ImageView>(R.id.iv_finish).setOnClickListener(DismissListener(dialog))
            dialog.findViewById<TextView>(R.id.tv_money).text = span
            dialog.findViewById<Button>(R.id.btn_go_to_unlock).setOnClickListener(ConfirmOrderListener(dialog, bean))
            return dialog
        }

        /**
         * Holds the dialog it closes, so each dialog gets its own listener instance.
         */
        private class DismissListener(private val dialog : FmOrderDialog) : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()

            }
        }


        /**
         * Captures the bean at creation time, so later changes to the caller's reference are not
         * seen.
         */
        private class ConfirmOrderListener(private val dialog : FmOrderDialog, private val bean: FMBean.DataBean.ProgramInfoBean?) : View.OnClickListener {
            override fun onClick(v: View?) {
                // Dismisses before building the route, so the dialog is already closed if the
                // price check below returns early.
                dialog.dismiss()
                // Needs a non-null bean and PROGRAM_PRICE: otherwise no navigation happens.
                val price = bean?.PROGRAM_PRICE ?: return
                ARouter.getInstance().build("/FM/ConfirmOrderActivity")
                        .withString("program_id", bean?.ID)
                        .withString("title", bean?.PROGRAM_TITLE)
                        .withString("desc", bean?.PROGRAM_BRIEF)
                        .withString("url", bean?.PROGRAM_IMG_URL)
                        .withFloat("price", price)
                        .navigation()

            }
        }

    }
}
