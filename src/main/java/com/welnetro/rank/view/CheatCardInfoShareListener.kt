/*
 * Share button handler: dismisses the cheat card info dialog, then invokes the factory's callback,
 * so the callback runs after the dialog has closed.
 */
package com.welnetro.rank.view

import android.view.View

internal class CheatCardInfoShareListener constructor(dialog: CheatCardInfoDialog, listener: (() -> Unit)) : View.OnClickListener {

    private val dialog: CheatCardInfoDialog
    private val listener: (() -> Unit)

    init {
        this.dialog = dialog
        this.listener = listener
    }

    override fun onClick(v: View?) {

        this.dialog.dismiss()

        this.listener.invoke()

    }

}
