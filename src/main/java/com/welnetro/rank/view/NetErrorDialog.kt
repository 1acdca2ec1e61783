/*
 * Centered, full-width dialog reporting a network problem. The caller sets its text through
 * setReason, and its close button only dismisses it. Unlike the cheat card, get-cash and invite
 * code dialogs, it leaves outside-touch cancelling unchanged.
 */
package com.welnetro.rank.view

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.TextView
import com.welnetro.rank.R

class NetErrorDialog private constructor(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    companion object NetErrorDialogFactory {

        fun create(context: Context): NetErrorDialog {

            val dialog = NetErrorDialog(context, R.style.RankDialogTheme)
            dialog.setContentView(R.layout.dialog_rank_net_error)
            dialog.window!!.setLayout(MATCH_PARENT, WRAP_CONTENT)
            dialog.window!!.attributes.gravity = Gravity.CENTER

            dialog.findViewById<Button>(R.id.btn_close).setOnClickListener(NetErrorCloseListener(dialog))

            return dialog
        }

    }

    /**
     * Works only after the factory has set the content view, since it looks up the text view by
     * id.
     */
    fun setReason(reason: String) {

        findViewById<TextView>(R.id.tv_out_text).text = reason

    }

}
