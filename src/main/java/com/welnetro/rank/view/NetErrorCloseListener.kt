/*
 * Close button handler for NetErrorDialog; it only dismisses the dialog and carries no callback.
 */
package com.welnetro.rank.view

import android.view.View

internal class NetErrorCloseListener constructor(dialog: NetErrorDialog) : View.OnClickListener {

    private val dialog: NetErrorDialog

    init {
        this.dialog = dialog
    }

    override fun onClick(v: View?) {

        this.dialog.dismiss()

    }

}
