/*
 * A Volley string request that writes one log entry for each response it parses, holding the
 * current time, the request URL and the HTTP status code, and then parses the body as a normal
 * string request.
 */
package com.welnetro.rank.core

import com.android.volley.NetworkResponse
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

open class LoggingStringRequest(method: Int, private val requestUrl: String, listener: Response.Listener<String>,
                           errorListener: Response.ErrorListener) :
        StringRequest(method, requestUrl, listener, errorListener) {
    override fun parseNetworkResponse(response: NetworkResponse?): Response<String> {
        // The log entry is written before the superclass parses the body. The status is read with
        // a safe call, so a null response logs the text "null" in the status position instead of
        // failing at this line.
        RankHelper.saveAnswerLog("${RankHelper.getCurrentDateTime()}--${requestUrl}--${response?.statusCode}")
        return super.parseNetworkResponse(response)
    }
}
