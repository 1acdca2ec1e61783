/*
 * Volley success listener that ignores every response, null included.
 */
package com.welnetro.rank.view

import com.android.volley.Response

/**
 * 无反应监听器
 */
internal object SilentResponseListener : Response.Listener<String> {
    override fun onResponse(response: String?) {
        // Silent
    }
}
