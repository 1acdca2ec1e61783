/*
 * Shows a modal dialog with two exits, a close icon and a text button. Each one dismisses the
 * dialog and then reports which was tapped through the callback: false for the close icon, true
 * for the text button.
 */
package com.welnetro.wiki.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.welnetro.lore.R

class ExchangeSuccessDialog(context: Context, callback: (Boolean) -> Unit)
    : Dialog(context, R.style.CustomProgressDialog) {

    private val callback = callback

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.welnetro.baike3g.R.layout.dialog_shop_goods_exchange_success)
        // Touches outside the window do not dismiss it. The back key still cancels by default, and
        // that path never calls callback.
        setCanceledOnTouchOutside(false)

        findViewById<ImageView>(com.welnetro.baike3g.R.id.iv_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
                // dismiss runs before callback, so the dialog is already closing when the caller
                // reacts to the choice.
                callback(false)
            }
        })
        findViewById<TextView>(com.welnetro.baike3g.R.id.tv_exchange_other).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
                callback(true)
            }
        })
    }

}
