/*
 * Function object that returns the Volley request queue from VolleyUtils each time it is invoked.
 */
package com.welnetro.rank.view

import com.android.volley.RequestQueue
import com.welnetro.base.util.VolleyUtils

internal object VolleyQueueProvider : () -> RequestQueue {
    override fun invoke(): RequestQueue {
        return getRequestQueue()
    }

    private fun getRequestQueue(): RequestQueue {
        return VolleyUtils.getRequestQueue()
    }
}
