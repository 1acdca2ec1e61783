/*
 * Configurable message dialog with an icon, a reason text and two button layouts. The factory
 * attaches handlers to all three buttons: ok dismisses and then runs the optional callback, while
 * cancel and the single confirm button only dismiss. Callers choose the layout with setButtonMode
 * and fill the content with setReason and setIconRes. All three look up views, so they need the
 * content view set by the factory.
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

class InfoDialog private constructor(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    companion object InfoDialogFactory {

        fun create(context: Context, listener: (() -> Unit)?): InfoDialog {
            val dialog = InfoDialog(context, R.style.RankDialogTheme)
            dialog.setContentView(R.layout.dialog_rank_info)
            dialog.window!!.setLayout(MATCH_PARENT, WRAP_CONTENT)
            dialog.window!!.attributes.gravity = Gravity.CENTER

            // The callback may be null, in which case the ok button acts like cancel.
            dialog.findViewById<Button>(R.id.btn_ok).setOnClickListener(InfoOkListener(dialog, listener))
            dialog.findViewById<Button>(R.id.btn_cancel).setOnClickListener(InfoCancelListener(dialog))
            dialog.findViewById<Button>(R.id.btn_all_right).setOnClickListener(InfoAllRightListener(dialog))

            return dialog
        }
    }

    // 1 shows only the single confirm button, 2 shows the ok and cancel buttons
    fun setButtonMode(mode: Int){

        // Any other mode matches no branch and leaves visibility as it already is, whether set by
        // the layout or by an earlier call.
        when(mode){

            1 -> {

                findViewById<Button>(R.id.btn_ok).visibility = View.GONE
                findViewById<Button>(R.id.btn_cancel).visibility = View.GONE
                findViewById<Button>(R.id.btn_all_right).visibility = View.VISIBLE

            }

            2 -> {

                findViewById<Button>(R.id.btn_ok).visibility = View.VISIBLE
                findViewById<Button>(R.id.btn_cancel).visibility = View.VISIBLE
                findViewById<Button>(R.id.btn_all_right).visibility = View.GONE

            }

        }

    }

    fun setReason(reason: String){

        findViewById<TextView>(R.id.tv).text = reason

    }

    fun setIconRes(iconRes: Int){

        findViewById<ImageView>(R.id.iv).setImageResource(iconRes)

    }


}
