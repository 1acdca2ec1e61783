/*
 * Volley error listener that shows a subscribe-failure toast followed by the error's message text.
 */
package com.welnetro.fm.activity

import com.android.volley.Response
import com.android.volley.VolleyError
import com.welnetro.base.util.ToastUtils

object SubscribeErrorListener : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {
        ToastUtils.showToast("订阅失败" + error.message)
    }
}
