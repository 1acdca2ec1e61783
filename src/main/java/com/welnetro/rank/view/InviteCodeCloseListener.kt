/*
 * Close icon handler for InviteCodeDialog: dismisses the dialog, then hides the error text and
 * empties the code field, so the next show starts clean.
 */
package com.welnetro.rank.view

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.welnetro.rank.R

internal class InviteCodeCloseListener constructor(dialog: InviteCodeDialog) : View.OnClickListener {

    private val dialog: InviteCodeDialog

    init {
        this.dialog = dialog
    }

    override fun onClick(v: View?) {

        this.dialog.dismiss()

        dialog.findViewById<TextView>(R.id.tv_error_info).visibility = View.GONE

        dialog.findViewById<EditText>(R.id.et_invite_code).setText(null)

    }

}
