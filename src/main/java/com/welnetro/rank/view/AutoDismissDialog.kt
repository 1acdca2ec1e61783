/*
 * Builds a centered, full-width themed dialog that closes either from its button or by itself 3000
 * ms after show. Both routes end in the same dismiss, which also withdraws the pending timer.
 */
package com.welnetro.rank.view

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import com.welnetro.rank.R

class AutoDismissDialog private constructor(context: Context, theme:Int):Dialog(context, theme){

    companion object{
        fun create(context: Context):AutoDismissDialog{
            val dialog = AutoDismissDialog(context, R.style.RankDialogTheme)
            dialog.setContentView(R.layout.dialog_rank_use_cheat_card)
            dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialog.window!!.attributes.gravity = Gravity.CENTER


            dialog.findViewById<Button>(R.id.btn_all_right).setOnClickListener {
                dialog.dismiss()
            }
            return dialog
        }
    }

    /**
     * Handler() binds to the looper of the thread that creates it. Being lazy, it is created on
     * the first show, so the timer runs on that thread.
     */
    private val handler by lazy { Handler() }

    override fun show() {
       // The timer is queued before the window appears. Each show queues one more close task.
       handler.postDelayed(dismissTask, 3000)
        super.show()
    }

    override fun dismiss() {
        // Withdrawing the task means a dialog closed early leaves no queued close behind. When the
        // task itself fires, there is nothing left to remove.
        handler.removeCallbacks(dismissTask)
        super.dismiss()

    }

    private val dismissTask = Runnable {
        dismiss()
    }
}
