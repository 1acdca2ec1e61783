/*
 * Click handler that logs the push-cancel tracking event, then dismisses the dialog it was built
 * with.
 */
package com.welnetro.lore.fragment

import android.support.v7.app.AlertDialog
import android.view.View
import com.welnetro.base.service.EventTracker

internal class PushDialogCancelListener(private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        EventTracker.sendEvent("event_lore_index_push_cancel")
        dialog.dismiss()
    }
}
