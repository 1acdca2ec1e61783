/*
 * Volley success listener that discards every response body, null included.
 */
package com.welnetro.rank.view

import com.android.volley.Response

internal object EmptyResponseListener : Response.Listener<String> {
    override fun onResponse(response: String?) {
        // Silent
    }
}
