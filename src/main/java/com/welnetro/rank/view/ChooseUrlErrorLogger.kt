/*
 * Volley error listener that logs one fixed error line under tag "aa" and ignores the VolleyError
 * passed in.
 */
package com.welnetro.rank.view

import android.util.Log
import com.android.volley.Response
import com.android.volley.VolleyError

/**
 * 选择路由错误打印
 */
internal object ChooseUrlErrorLogger : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError?) {
        Log.e("aa", "RANK_CHOOSE_URL diff error")
    }
}
