/*
 * Returns the Volley request queue that VolleyUtils provides, on each call to create.
 */
package com.welnetro.fm.activity

import com.android.volley.RequestQueue
import com.welnetro.base.util.VolleyUtils

object FMPlayQueueFactory {
    fun create(): RequestQueue = VolleyUtils.getRequestQueue()                    //volley请求队列
}
