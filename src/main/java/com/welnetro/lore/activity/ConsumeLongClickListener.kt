/*
 * Long-click listener that reports every long press as handled.
 */
package com.welnetro.lore.activity

import android.view.View

internal object ConsumeLongClickListener : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        return true
    }
}
