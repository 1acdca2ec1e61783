/*
 * Volley error listener that builds a timestamped line with the error message (a null message
 * prints as null) and hands it to RankHelper.saveAnswerLog.
 */
package com.welnetro.rank.view

import com.android.volley.Response
import com.android.volley.VolleyError
import com.welnetro.rank.core.RankHelper

/**
 * 收集日志失败
 */
internal object LogCollectErrorListener : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {
        RankHelper.saveAnswerLog("${RankHelper.getCurrentDateTime()}——收集日志ErrorListener——${error.message}")
    }
}
