/*
 * Singleton Volley listener whose onResponse returns Unit, discarding each string response.
 */
package com.welnetro.rank.view

import com.android.volley.Response

internal object NoOpStringResponseListener : Response.Listener<String> {
    override fun onResponse(response: String) = Unit
}
