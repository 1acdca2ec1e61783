/*
 * Debug log under the tag Logger; a null message logs as "null".
 */
package com.log.util

import android.util.Log

/** One-line debug log. */
object Logger {
    private const val TAG = "Logger"

    fun log(msg: String?) {
        Log.d(TAG, msg.toString())
    }
}
