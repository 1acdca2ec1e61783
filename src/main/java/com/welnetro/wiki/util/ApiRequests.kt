/*
 * Builds three GET requests to fixed endpoints, tags each with the caller's tag and adds it to the
 * shared queue from VolleyUtils, so a caller can cancel them together by that tag. The credit and
 * WeChat requests first get UserService through the ARouter path "/app/UserService" to read the
 * user's identifier. Each response goes to its own listener class, which parses it and calls the
 * caller's lambda. Only the credit request takes an error lambda, and it serves both network and
 * parse failures.
 */
package com.welnetro.wiki.util

import android.text.TextUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.welnetro.base.service.UserService
import com.welnetro.base.util.AppUtils
import com.welnetro.base.util.VolleyUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * Volley requests for the user's credit balance, the WeChat bind state and the "my page" banner.
 *
 * Responses are parsed here and only plain values are handed to the callbacks;
 * malformed JSON is silently ignored, except that a credit request reports it to its error callback.
 */
object ApiRequests {
    /**
     * onError is set after construction, through apply in fetchCreditBalance, and stays null when
     * the caller gives no error lambda.
     */
    class CreditResponseListener(private val callBack: (String) -> Unit) : Response.Listener<String>{
        var onError: (() -> Unit)? = null

        override fun onResponse(response: String) {
            parseCreditBalance(response)
        }

        private fun parseCreditBalance(str: String) {
            try {
                var jObj = JSONObject(str)
                var value = jObj.getJSONObject("value")
                // getJSONObject throws when "value" is missing, which reaches onError. optInt
                // yields 0 for a missing or non-numeric balance, so {"value":{}} reports "0" and
                // {"value":{"credit_balance":12}} reports "12".
                var credit = value.optInt("credit_balance")
                callBack.invoke(credit.toString())
            } catch (e: JSONException) {
                onError?.invoke()
            }
        }
    }

    fun fetchCreditBalance(tag: Any, callBack: (String) -> Unit, err: (() -> Unit)? = null){
        val userService = ARouter.getInstance().build("/app/UserService").navigation() as UserService
        // The same err lambda is the parse-error hook and, wrapped in ErrorListener, Volley's
        // error listener; when err is null, neither kind of failure reaches the caller.
        val request = StringRequest("http://api.wikiportal.example/mobile/userInfo.do?user_iden="+userService.getUserIden(), CreditResponseListener(callBack).apply { onError = err }, err?.let{ErrorListener(it)})
        request.tag = tag
        VolleyUtils.getRequestQueue().add(request)
    }

    class BindStateResponseListener(private val callBack: (Boolean) -> Unit) : Response.Listener<String>{
        override fun onResponse(response: String) {
            parseWeixinStatus(response)
        }

        private fun parseWeixinStatus(it: String) {
            try {
                val jObj = JSONObject(it)
                val status = jObj.optInt("status")
                // Any status other than 1, including a missing one read as 0, calls nothing. With
                // status 1 the result is true only when weixinUserInfo is a JSON object.
                if (status == 1) {
                    val weixinInfoObj = jObj.optJSONObject("weixinUserInfo")
                    callBack.invoke(weixinInfoObj != null)
                }
            } catch (e: JSONException) {
            }
        }
    }

    fun checkWeixinBound(tag: Any, callBack: (Boolean) -> Unit) {
        val userService = ARouter.getInstance().build("/app/UserService").navigation() as UserService
        val sb = StringBuffer("http://passport.encyclopedia.example/mobile/weixinAppHandler.do")
        sb.append("?action=checkBindState&type=2")
        // The query is signed with a hash of itself plus the private key
        val sign = AppUtils.md5(sb.toString()+"&privateKey=YOUR_PRIVATE_KEY")
        sb.append("&sign=").append(sign)
        // userIden is appended after the sign is computed, so the signed string holds only action
        // and type.
        sb.append("&userIden=").append(userService.getUserIden())
        val request = StringRequest(sb.toString(), BindStateResponseListener(callBack), null)
        request.tag = tag
        VolleyUtils.getRequestQueue().add(request)
    }

    class BannerResponseListener(private val callBack: (String, String, Boolean) -> Unit) : Response.Listener<String>{
        override fun onResponse(response: String) {
            parseBanner(response)
        }

        private fun parseBanner(it: String) {
            try {
                val jObj = JSONObject(it)
                val isShow = jObj.getInt("isShow")
                // The callback runs only when isShow is 1, picUrl is non-empty and isAd is
                // present. A missing isShow, picUrl, jumpUrl or isAd throws and is ignored, while
                // an empty jumpUrl is passed on.
                if (isShow==1){
                    val picUrl = jObj.getString("picUrl")
                    val jumpUrl = jObj.getString("jumpUrl")
                    if (!TextUtils.isEmpty(picUrl)){
                        val isAd = jObj.getInt("isAd") == 1
                        callBack.invoke(picUrl, jumpUrl, isAd)
                    }
                }
            } catch (e: JSONException) {
            }
        }
    }

    fun loadBannerConfig(tag: Any, callBack: (String, String, Boolean) -> Unit) {
        val request = StringRequest("http://app.encyclopedia.example/my_page_banner.json", BannerResponseListener(callBack), null)
        request.tag = tag
        VolleyUtils.getRequestQueue().add(request)
    }

    /**
     * The VolleyError is dropped, so the lambda gets no details.
     */
    class ErrorListener(val onError: () -> Unit) : Response.ErrorListener {
        override fun onErrorResponse(error: VolleyError) {
            onError.invoke()
        }
    }
}
