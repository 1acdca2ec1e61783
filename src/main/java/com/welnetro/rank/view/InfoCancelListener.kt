/*
 * Cancel button handler for InfoDialog; it dismisses the dialog and never runs the caller's
 * callback.
 */
package com.welnetro.rank.view

import android.view.View

internal class InfoCancelListener constructor(dialog: InfoDialog) : View.OnClickListener {

    private val dialog: InfoDialog

    init {
        this.dialog = dialog
    }

    override fun onClick(v: View?) {

        this.dialog.dismiss()

    }

}
