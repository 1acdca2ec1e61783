/*
 * Ok button handler for InfoDialog: dismisses the dialog, then invokes the callback if one was
 * given. A null callback makes it a plain close.
 */
package com.welnetro.rank.view

import android.view.View

internal class InfoOkListener constructor(dialog: InfoDialog, listener: (() -> Unit)?) : View.OnClickListener {

    private val dialog: InfoDialog
    private val listener: (() -> Unit)?

    init {
        this.dialog = dialog
        this.listener = listener
    }

    override fun onClick(v: View?) {

        this.dialog.dismiss()

        this.listener?.invoke()

    }

}
