package com.welnetro.lore.fragment

import com.android.volley.h
import com.welnetro.base.util.VolleyUtils

/**
 * Holds no state; each invocation delegates straight to VolleyUtils.getRequestQueue().
 */
internal object RequestQueueFactory : () -> h {
    override fun invoke(): h = getRequestQueue()

    fun getRequestQueue(): h {
        return VolleyUtils.getRequestQueue()
    }
}
