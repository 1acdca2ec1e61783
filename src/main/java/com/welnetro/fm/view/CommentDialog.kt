/*
 * A bottom-anchored, full-width dialog for entering a short comment. onCreate caps the text with a
 * length filter, keeps a remaining-characters counter in step with the text, and asks for the soft
 * keyboard. Pressing Enter passes non-blank text to the registered listener but leaves the dialog
 * open. The caller closes it through clearAndDismiss once it has handled the text.
 */
package com.welnetro.fm.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import com.welnetro.base.util.ChineseLengthFilter
import com.welnetro.base.util.ToastUtils
import com.welnetro.fm.R

/**
 * @Description 评论留言弹框
 */
class CommentDialog(context: Context, theme: Int = android.R.style.Theme_Dialog) : Dialog(context, theme) {


    companion object {
        private const val MAX_COUNT = 30
    }

    /**
     * Optional. With no listener set, pressing Enter on non-blank text only consumes the key.
     */
    private var listener: OnCommentListener? = null

    fun setOnCommentListener(listener: OnCommentListener?) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_comment)
        val editText = findViewById<EditText>(R.id.et_comment)
        editText.filters = arrayOf<InputFilter>(ChineseLengthFilter(MAX_COUNT))

        findViewById<EditText>(R.id.et_comment).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // The counter shows MAX_COUNT minus the plain character count of the text. For
            // example, 12 characters typed shows "18".
            override fun afterTextChanged(s: Editable) {
                val count = findViewById<TextView>(R.id.tv_count)
                count.text = "${MAX_COUNT - s.toString().length}"
            }
        })
        // Pins the dialog to the bottom edge at full width with no decor inset, and asks for the
        // keyboard to be shown whenever the window takes focus.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        window.setGravity(Gravity.BOTTOM)
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window.decorView.setPadding(0, 0, 0, 0)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // Enter is consumed here whatever the text holds. Blank or whitespace-only input only
        // shows a toast, and nothing is cleared or dismissed in either case.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            findViewById<EditText>(R.id.et_comment).run {
                val inputText = text.toString()
                when {
                    inputText.isBlank() -> ToastUtils.showToast("评论为空")
                    else -> listener?.onCommentSubmit(inputText)
                }
            }

            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    fun clearAndDismiss() {
        // Empties the field before dismissing, so showing the same dialog instance again starts
        // blank. The ?. skips the clear when the field is not found.
        findViewById<EditText>(R.id.et_comment)?.setText(null)
        dismiss()
    }

    interface OnCommentListener {
        fun onCommentSubmit(content: String)
    }
}
