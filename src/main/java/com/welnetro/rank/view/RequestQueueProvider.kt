/*
 * Exposes the RequestQueue from RequestUtil as a no-argument function object.
 */
package com.welnetro.rank.view

import com.android.volley.RequestQueue
import com.welnetro.base.util.VolleyUtils as RequestUtil

internal object RequestQueueProvider: () -> RequestQueue {
    /**
     * Each invocation delegates again, and nothing is cached here.
     */
    override fun invoke(): RequestQueue = getRequestQueue()

    private fun getRequestQueue(): RequestQueue {
        return RequestUtil.getRequestQueue()
    }
}
