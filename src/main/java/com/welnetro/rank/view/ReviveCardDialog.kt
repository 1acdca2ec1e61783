/*
 * Builds a centered revive card notice that outside touches do not close. It reuses the cheat card
 * layout and fills its text view with a two-colour message built once in the factory. The class
 * adds no methods of its own.
 */
package com.welnetro.rank.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.TextView
import com.welnetro.rank.R

class ReviveCardDialog private constructor(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    companion object ReviveCardDialogFactory {
        fun create(context: Context): ReviveCardDialog {
            val dialog = ReviveCardDialog(context, R.style.RankDialogTheme)
            dialog.setContentView(R.layout.dialog_rank_got_cheat_card)
            dialog.setCanceledOnTouchOutside(false)
            dialog.window!!.setLayout(MATCH_PARENT, WRAP_CONTENT)
            dialog.window!!.attributes.gravity = Gravity.CENTER


            dialog.findViewById<ImageView>(R.id.iv_close).setOnClickListener(ReviveCardCloseListener(dialog))
            val sb = SpannableStringBuilder("恭喜您获得复活卡")
            // The first span covers indices 0 until 3, the prefix length, and the second runs from
            // 3 to the full length of 8, so the two colours meet with no overlap or gap.
            sb.setSpan(ForegroundColorSpan(Color.parseColor("#C49A51")), 0, "恭喜您".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            sb.setSpan(ForegroundColorSpan(Color.parseColor("#FFF2F2")), "恭喜您".length, sb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            dialog.findViewById<TextView>(R.id.tv_text).text = sb

            return dialog
        }
    }
}
