/*
 * Receives WeChat Pay results and, for code 0, confirms the payment by querying the order saved
 * under pay_orderid. Both listeners re-issue that query through requestOrderQuery and share one
 * retryCount. The first query plus three retries means at most four requests before pay_fail is
 * posted. Outcomes go out as PayEvent posts tagged pay_success_wx, pay_fail or pay_cancel, each
 * followed by finish.
 */
package com.welnetro.baike3g.wxapi

import android.os.Bundle
import android.view.WindowManager
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.welnetro.base.util.ApiJsonObjectRequest
import com.welnetro.base.util.Logger
import com.welnetro.base.util.PreferenceUtils
import com.welnetro.base.util.VolleyUtils
import com.welnetro.fm.bean.PayEvent
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.umeng.socialize.weixin.view.WXCallbackActivity
import org.json.JSONObject
import org.simple.eventbus.EventBus

class WXPayEntryActivity : WXCallbackActivity() {
    private val queue: RequestQueue by lazy { VolleyUtils.getRequestQueue() }
    private var orderId: String? = null
    /**
     * Not reset between queries. Unpaid replies and network errors both add to it.
     */
    var retryCount = 0

    private val successListener: Response.Listener<JSONObject> = Response.Listener {
        // optInt gives 0 for a missing state, so a reply without it counts as unpaid and is
        // retried. Any nonzero state counts as success.
        if (it.optInt("state") == 0) {
            if (++retryCount > 3) {
                EventBus.getDefault().post(PayEvent(), "pay_fail")
                finish()
                return@Listener
            }
            requestOrderQuery(orderId)
            return@Listener
        }
        EventBus.getDefault().post(PayEvent(), "pay_success_wx")
        finish()
    }
    private val errorListener: Response.ErrorListener = object : Response.ErrorListener {
        override fun onErrorResponse(error: VolleyError?) {
            // Errors use the same limit: the fourth failure in a row (counter 4, above 3) posts
            // pay_fail.
            if (++retryCount > 3) {
                EventBus.getDefault().post(PayEvent(), "pay_fail")
                finish()
                return
            }
            requestOrderQuery(orderId)
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
    }

    /**
     * resp!! throws if the SDK passes null. Non-pay responses finish at once. Code 0 starts
     * polling, -1 and -2 post fail and cancel, and any other code finishes silently.
     */
    override fun onResp(resp: BaseResp?) {
        super.onResp(resp)
        Logger.logInfo(javaClass.simpleName, "resp errCode：" + resp?.errCode)
        if (resp!!.type != ConstantsAPI.COMMAND_PAY_BY_WX) {
            finish()
            return
        }
        when(resp.errCode) {
            0 -> {
                orderId = PreferenceUtils.getString2("pay_orderid")
                requestOrderQuery(orderId)
            }
            -1 -> {
                EventBus.getDefault().post(PayEvent(), "pay_fail")
                finish()
            }
            -2 -> {
                EventBus.getDefault().post(PayEvent(), "pay_cancel")
                finish()
            }
            else -> {
                finish()
            }
        }
    }

    private fun requestOrderQuery(orderId: String?) {
        // A null orderId is written into the URL as the text null.
        val orderQueryUrl = "http://api.service.example/fmAppOrderQuery.do?outTradeNo=$orderId"
        val request = ApiJsonObjectRequest(Request.Method.GET, orderQueryUrl, null, successListener, errorListener)
        request.tag = this
        queue.add(request)
    }
}
