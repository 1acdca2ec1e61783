/*
 * Close icon handler that dismisses ReviveCardDialog; it is that dialog's only button handler.
 */
package com.welnetro.rank.view

import android.view.View

internal class ReviveCardCloseListener constructor(dialog: ReviveCardDialog) : View.OnClickListener {

    private val dialog: ReviveCardDialog

    init {
        this.dialog = dialog
    }

    override fun onClick(v: View?) {

        this.dialog.dismiss()

    }

}
