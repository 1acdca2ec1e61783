/*
 * Dialog for entering an invite code. Submitting hands the typed code to the caller's callback
 * without closing the dialog, so the caller can either dismiss it or report a problem through
 * showError. The close icon dismisses the dialog and resets it. Outside touches do not close it.
 */
package com.welnetro.rank.view

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.welnetro.rank.R

class InviteCodeDialog private constructor(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    companion object InviteCodeDialogFactory {

        fun create(context: Context, listener: ((String) -> Unit)): InviteCodeDialog {

            val dialog = InviteCodeDialog(context, R.style.RankDialogTheme)
            dialog.setContentView(R.layout.dialog_rank_invite_code)
            dialog.window!!.setLayout(MATCH_PARENT, WRAP_CONTENT)
            dialog.window!!.attributes.gravity = Gravity.CENTER

            dialog.setCanceledOnTouchOutside(false)

            dialog.findViewById<Button>(R.id.btn_submit).setOnClickListener(InviteCodeSubmitListener(dialog, listener))
            dialog.findViewById<ImageView>(R.id.iv_close).setOnClickListener(InviteCodeCloseListener(dialog))

            return dialog
        }
    }

    /**
     * The error stays visible until the next submit or close, since both of those hide it again.
     */
    fun showError(error: String) {
        findViewById<TextView>(R.id.tv_error_info).text = error
        findViewById<TextView>(R.id.tv_error_info).visibility = View.VISIBLE
    }

}
