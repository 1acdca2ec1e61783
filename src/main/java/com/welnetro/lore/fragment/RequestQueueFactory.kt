/*
 * Singleton function object that returns the Volley RequestQueue from VolleyUtils on every call or
 * invoke.
 */
package com.welnetro.lore.fragment

import com.android.volley.RequestQueue
import com.welnetro.base.util.VolleyUtils

internal object RequestQueueFactory : () -> RequestQueue {
    override fun invoke(): RequestQueue = getRequestQueue()

    fun getRequestQueue(): RequestQueue {
        return VolleyUtils.getRequestQueue()
    }
}
