/*
 * Volley success listener that hands a timestamped line containing the response body to
 * RankHelper.saveAnswerLog; a null body appears as null.
 */
package com.welnetro.rank.view

import com.android.volley.Response
import com.welnetro.rank.core.RankHelper

/**
 * 收集日志成功
 */
internal object LogCollectResponseListener : Response.Listener<String> {
    override fun onResponse(response: String?) {
        logCollected(response)
    }

    /** 收集日志成功 */
    private fun logCollected(response: String?) {
        RankHelper.saveAnswerLog("${RankHelper.getCurrentDateTime()}——收集日志——$response")
    }
}
