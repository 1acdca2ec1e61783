/*
 * Close icon handler that dismisses IncreaseDifficultyResultDialog, which also cancels that
 * dialog's pending auto-dismiss.
 */
package com.welnetro.rank.view

import android.view.View

internal class IncreaseDifficultyResultCloseListener constructor(dialog: IncreaseDifficultyResultDialog) :
    View.OnClickListener {

    private val dialog: IncreaseDifficultyResultDialog = dialog

    override fun onClick(v: View?) {

        this.dialog.dismiss()

    }

}
