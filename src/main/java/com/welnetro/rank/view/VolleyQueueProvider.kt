package com.welnetro.rank.view

import com.android.volley.h
import com.welnetro.base.util.VolleyUtils

internal object VolleyQueueProvider : () -> h {
    override fun invoke(): h {
        return getRequestQueue()
    }

    /**
     * Reads VolleyUtils.requestQueue on every call; nothing is cached here.
     */
    private fun getRequestQueue(): h {
        return VolleyUtils.requestQueue
    }
}
