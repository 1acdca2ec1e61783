/*
 * Builds the centered, full-width cheat card info dialog through its factory and wires its two
 * buttons. The close icon only dismisses the dialog, while the share button dismisses it and then
 * runs the caller's callback. Touches outside the dialog do not close it, so the user leaves
 * through those buttons or back.
 */
package com.welnetro.rank.view

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.ImageView
import com.welnetro.rank.R

class CheatCardInfoDialog private constructor(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    companion object CheatCardInfoDialogFactory {
        fun create(context: Context, listener: (() -> Unit)): CheatCardInfoDialog {
            val dialog = CheatCardInfoDialog(context, R.style.RankDialogTheme)
            dialog.setContentView(R.layout.dialog_rank_got_cheat_card_info)
            dialog.setCanceledOnTouchOutside(false)
            dialog.window!!.setLayout(MATCH_PARENT, WRAP_CONTENT)
            dialog.window!!.attributes.gravity = Gravity.CENTER

            // setContentView above must run first, or these lookups find no views and the
            // listeners cannot be attached.
            dialog.findViewById<ImageView>(R.id.iv_close).setOnClickListener(CheatCardInfoCloseListener(dialog))
            dialog.findViewById<Button>(R.id.btn_share).setOnClickListener(CheatCardInfoShareListener(dialog, listener))

            return dialog
        }
    }
}
