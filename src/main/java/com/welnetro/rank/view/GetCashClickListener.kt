/*
 * Get-cash button handler: reads the name and account fields of GetCashDialog and passes both
 * strings, name first, to the caller's callback. It leaves the dialog open.
 */
package com.welnetro.rank.view

import android.view.View
import android.widget.TextView
import com.welnetro.rank.R

internal class GetCashClickListener constructor(listener: (String, String) -> Unit, getCashDialog: GetCashDialog) : View.OnClickListener {

    private val listener: (String, String) -> Unit
    private val dialog: GetCashDialog

    init {
        this.listener = listener
        this.dialog = getCashDialog
    }

    override fun onClick(v: View?) {

        this.listener.invoke(dialog.findViewById<TextView>(R.id.et_name).text.toString(),
            dialog.findViewById<TextView>(R.id.et_account).text.toString())

    }

}
