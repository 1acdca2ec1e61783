package com.debug.log

import android.util.Log
import org.json.JSONObject

/** Debug log of request data: a JSON object or a parameter map, one line each. */
object DebugLog {
    private const val TAG = "DebugLog"

    fun log(json: JSONObject?) {
        Log.d(TAG, json.toString())
    }

    fun log(map: Map<*, *>?) {
        Log.d(TAG, map.toString())
    }
}
