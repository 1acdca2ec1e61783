/*
 * Callback contract for handing a received Intent and its Context to a listener.
 */
package com.welnetro.base.service

import android.content.Context
import android.content.Intent

interface IntentListener {
    fun onReceive(context: Context, intent: Intent)
}
