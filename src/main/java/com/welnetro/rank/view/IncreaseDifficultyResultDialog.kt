/*
 * Shows the outcome of an increase-difficulty choice, with an icon and a percentage of users, and
 * closes itself three seconds after being shown. show posts a delayed dismiss on the handler, and
 * dismiss removes it, so closing early through the close icon or back cancels the pending timer.
 * showResult looks up views by id, so it needs the content view that the factory sets.
 */
package com.welnetro.rank.view

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.TextView
import com.welnetro.rank.R

class IncreaseDifficultyResultDialog private constructor(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    /**
     * Created on first access and, with no looper argument, bound to the looper of the thread
     * making that access.
     */
    private val handler: Handler by lazy { Handler() }

    // Closes the dialog automatically after it has been shown for a while
    private val dismissRunnable = Runnable { dismiss() }

    companion object IncreaseDifficultyResultDialogFactory {
        fun create(context: Context): IncreaseDifficultyResultDialog {
            val dialog = IncreaseDifficultyResultDialog(context, R.style.RankDialogTheme)
            dialog.setContentView(R.layout.dialog_rank_increase_difficulty_result)
            dialog.window!!.setLayout(MATCH_PARENT, WRAP_CONTENT)
            dialog.window!!.attributes.gravity = Gravity.CENTER

            dialog.findViewById<ImageView>(R.id.iv_close).setOnClickListener(IncreaseDifficultyResultCloseListener(dialog))

            return dialog
        }
    }

    fun showResult(isSelectIncreaseDifficulty: Boolean, percent: String) {
        // Both branches write the same percentage text, and only the icon and the result label
        // differ. For example, percent "35" shows 35 followed by a fixed suffix.
        if (isSelectIncreaseDifficulty) {
            findViewById<ImageView>(R.id.iv_increase_difficulty_result).setImageResource(R.drawable.ic_rank_online_increase_difficulty_success)
            findViewById<TextView>(R.id.tv_person_percent).text = percent + "%用户"
            findViewById<TextView>(R.id.tv_increase_difficulty_result).text = "选择加难度"
        } else {
            findViewById<ImageView>(R.id.iv_increase_difficulty_result).setImageResource(R.drawable.ic_rank_online_increase_difficulty_fail)
            findViewById<TextView>(R.id.tv_person_percent).text = percent + "%用户"
            findViewById<TextView>(R.id.tv_increase_difficulty_result).text = "选择不加难度"
        }
    }

    override fun show() {

        handler.postDelayed(dismissRunnable,3000)

        super.show()
    }

    override fun dismiss() {

        handler.removeCallbacks(dismissRunnable)

        super.dismiss()
    }

}
