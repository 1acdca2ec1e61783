/*
 * Volley string listener that ignores every successful response body.
 */
package com.welnetro.rank.view

import com.android.volley.Response

internal object EmptyStringResponseListener : Response.Listener<String> {
    override fun onResponse(response: String) {
    }
}
