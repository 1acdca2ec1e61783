/*
 * A Volley string request that always decodes the response body as UTF-8, instead of using the
 * charset from the response headers, while keeping the headers' cache metadata.
 */
package com.welnetro.rank.core

import com.android.volley.NetworkResponse
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.StringRequest

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

class Utf8StringRequest(url: String, listener: Response.Listener<String>,
                        errorListener: Response.ErrorListener?) : StringRequest(url, listener, errorListener) {
    override fun parseNetworkResponse(response: NetworkResponse): Response<String> {
        var s: String
        try {
            s = String(response.data, Charset.forName("utf-8"))
        } catch (e: UnsupportedEncodingException) {
            // Falls back to the platform default charset if the UTF-8 decode throws.
            s = String(response.data)
        }
        // Cache metadata is still derived from the headers, so the queue's normal caching rules
        // apply to the decoded string.
        return Response.success(s, HttpHeaderParser.parseCacheHeaders(response))
    }
}
