/*
 * Volley error listener that logs one fixed "Entry error" line under tag "aa", ignoring the error
 * object.
 */
package com.welnetro.rank.view

import android.util.Log
import com.android.volley.Response
import com.android.volley.VolleyError

/**
 * 路由请求失败打印
 */
internal object EntryErrorLogger : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError?) {
        Log.e("aa", "RANK_CHOOSE_URL Entry error")
    }
}
