/*
 * Debug log under the tag LogPrinter; a null message logs as "null".
 */
package com.logging.core

import android.util.Log

/** One-line debug log. */
object LogPrinter {
    private const val TAG = "LogPrinter"

    fun log(msg: String?) {
        Log.d(TAG, msg.toString())
    }
}
