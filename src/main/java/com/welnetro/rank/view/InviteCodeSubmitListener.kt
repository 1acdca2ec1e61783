/*
 * Submit button handler: hides any earlier error first, then passes the raw, untrimmed code text
 * to the callback. An error the callback shows through showError therefore stays visible.
 */
package com.welnetro.rank.view

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.welnetro.rank.R

internal class InviteCodeSubmitListener constructor(dialog: InviteCodeDialog, listener: ((String) -> Unit)) : View.OnClickListener {

    private val dialog: InviteCodeDialog
    private val listener: ((String) -> Unit)

    init {
        this.dialog = dialog
        this.listener = listener
    }

    override fun onClick(v: View?) {

        dialog.findViewById<TextView>(R.id.tv_error_info).visibility = View.GONE

        this.listener.invoke(dialog.findViewById<EditText>(R.id.et_invite_code).text.toString())

    }

}
