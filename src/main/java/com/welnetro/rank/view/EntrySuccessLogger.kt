/*
 * Volley success listener that logs the entry response body under tag "aa"; a null body is printed
 * as the text null.
 */
package com.welnetro.rank.view

import android.util.Log
import com.android.volley.Response

/**
 * 路由请求成功打印
 */
internal object EntrySuccessLogger : Response.Listener<String> {
    override fun onResponse(response: String?) {
        logEntrySuccess(response)
    }

    /** 路由请求成功打印 */
    private fun logEntrySuccess(response: String?) {
        Log.e("aa", "RANK_CHOOSE_URL Entry success $response")
    }
}
