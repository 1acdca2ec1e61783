/*
 * Dialog that collects a name and an account and hands them to the caller when the get-cash button
 * is pressed. Its setContentView override installs the field watcher and the close icon handler,
 * and the factory calls setContentView before the button lookup that attaches
 * GetCashClickListener. The overridden dismiss clears both fields. Through the watcher, this means
 * each later show starts with empty fields and the button disabled again.
 */
package com.welnetro.rank.view

import android.app.Dialog
import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.welnetro.rank.R

class GetCashDialog private constructor(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    companion object GetCashDialogFactory {

        fun create(context: Context, listener: ((String, String) -> Unit)): GetCashDialog {
            val dialog = GetCashDialog(context, R.style.RankDialogTheme)
            dialog.setContentView(R.layout.dialog_rank_get_cash)
            dialog.setCanceledOnTouchOutside(false)
            dialog.window!!.setLayout(MATCH_PARENT, WRAP_CONTENT)
            dialog.window!!.attributes.gravity = Gravity.CENTER

            dialog.findViewById<Button>(R.id.btn_get_cash).setOnClickListener(GetCashClickListener(listener, dialog))

            return dialog
        }
    }


    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)

        // The button is only enabled while both name and account hold non-blank text
        val watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val btnGetCash = findViewById<Button>(R.id.btn_get_cash)

                // Trimmed text is tested, so a field holding only spaces counts as empty. For
                // example, name " " with account "123" leaves the button disabled.
                val isEnabled = if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_name).text.trim())) {
                    false
                } else if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_account).text.trim())) {
                    false
                } else {
                    true
                }

                btnGetCash.isEnabled = isEnabled
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }


        // One watcher serves both fields and re-reads both on every change, so editing either
        // field re-evaluates the button.
        this.findViewById<EditText>(R.id.et_name).addTextChangedListener(watcher)
        this.findViewById<EditText>(R.id.et_account).addTextChangedListener(watcher)

        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
    }

    override fun dismiss() {
        // setText(null) empties the field and fires the watcher, which disables the button before
        // the dialog closes.
        findViewById<EditText>(R.id.et_name).setText(null)
        findViewById<EditText>(R.id.et_account).setText(null)
        super.dismiss()
    }

}
