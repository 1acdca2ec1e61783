/*
 * Volley error listener that shows the error message as a toast; a null message shows as "null".
 */
package com.welnetro.fm.activity

import com.android.volley.Response
import com.android.volley.VolleyError
import com.welnetro.base.util.ToastUtils

object FMPlayErrorListener : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {
        ToastUtils.showToast("" + error.message)
    }
}
