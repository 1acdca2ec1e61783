/*
 * Click handler that closes the CheatCardInfoDialog it was given and keeps no other state.
 */
package com.welnetro.rank.view

import android.view.View

internal class CheatCardInfoCloseListener constructor(dialog: CheatCardInfoDialog) : View.OnClickListener {

    private val dialog: CheatCardInfoDialog

    init {
        this.dialog = dialog
    }

    override fun onClick(v: View?) {

        this.dialog.dismiss()

    }

}
