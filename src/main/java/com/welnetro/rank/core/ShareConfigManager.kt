/*
 * Sends the share-related requests through the app's Volley queue and turns their responses into
 * plain callbacks. requestDailyShare posts signed device and user fields, and ShareResultListener
 * fires the callback only when the reply text contains a success marker. requestShareConfig and
 * requestShareSuccessConfig fetch the same JSON file through Utf8StringRequest. They differ only
 * in which four fields their listeners extract. Every request carries the caller's tag, so the
 * caller can cancel it through the queue.
 */
package com.welnetro.rank.core

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.welnetro.base.BaseApplication
import com.welnetro.base.service.VersionService
import com.welnetro.base.util.CommonTool
import com.welnetro.base.util.VolleyUtils

import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

object ShareConfigManager {
    fun requestDailyShare(tag: Any, versionService: VersionService, userIdEn: String?, userNick: String?, successListener: () -> Unit) {
        // No error listener is passed, so a failed daily-share request produces no callback at
        // all.
        val request = DailyShareRequest(versionService, userIdEn, userNick,
                successListener, Request.Method.POST, "http://newapi.livequiz.example/liveCheatDailyFirstShareApi.do",
                ShareResultListener(successListener), null)
        request.tag = tag
        VolleyUtils.getRequestQueue().add(request)
    }

    private class DailyShareRequest(val service: VersionService, val userIdEn: String?, val userNick: String?,
                                    val successListener: () -> Unit, method: Int, url: String?,
                                    listener: Response.Listener<String>?, errorListener: Response.ErrorListener?)
        : StringRequest(method, url, listener, errorListener) {
        /**
         * Volley calls this when it builds the POST body. The same fields are sent as form
         * parameters, together with the signature.
         */
        override fun getParams(): MutableMap<String, String> {
            val sb = StringBuffer("http://newapi.livequiz.example/liveCheatDailyFirstShareApi.do")
            // Field order matters here, because the signature covers this exact concatenation. Any
            // change to the order or values must match what the server signs.
            sb.append("?mobileId=").append(CommonTool.getDeviceId()).append("&sourceId=" + service.getVersionName())
                    .append("&mobileType=android").append("&accessIp=").append(CommonTool.getIPAddress(BaseApplication.getApplication()))
                    .append("&userIdEn=").append(userIdEn).append("&userNick=").append(userNick)
            // The signature is computed over the full query string plus the private key
            val sign = CommonTool.md5(sb.toString() + "&privateKey=YOUR_PRIVATE_KEY")
            sb.append("&sign=").append(sign)
            val params = HashMap<String, String>()
            params["mobileId"] = CommonTool.getDeviceId()
            params["sourceId"] = service.getVersionName()
            params["mobileType"] = "android"
            params["accessIp"] = CommonTool.getIPAddress(BaseApplication.getApplication())
            // userIdEn and userNick must be non-null by the time the body is built, or these lines
            // throw.
            params["userIdEn"] = userIdEn!!
            params["userNick"] = userNick!!
            params["sign"] = sign
            return params
        }
    }

    private class ShareResultListener(val successListener: () -> Unit) : Response.Listener<String> {
        override fun onResponse(response: String) {
            handleShareResult(response)
        }

        private fun handleShareResult(result: String) {
            // This is a plain substring match with no JSON parsing. A reply with a space after the
            // colon would not count as success.
            if (result.contains("\"result\":1")) {
                successListener()
            }
        }
    }


    fun requestShareConfig(tag: Any, successListener: (title: String, desc: String, url: String, imagePath: String) -> Unit,
                           errorListener: () -> Unit) {
        // The response is decoded as UTF-8 whatever charset the headers declare.
        val request = Utf8StringRequest("http://app.quizbank.example/dati_share_config.json",
                ShareCommonConfigListener(successListener, errorListener), ShareCommonErrorListener(errorListener))
        request.tag = tag
        VolleyUtils.getRequestQueue().add(request)
    }

    private class ShareCommonConfigListener(val successListener: (title: String, desc: String, url: String, imagePath: String) -> Unit,
                                       val errorListener: () -> Unit) : Response.Listener<String> {

        override fun onResponse(response: String) {
            parseShareCommonConfig(response)
        }

        private fun parseShareCommonConfig(result: String) {
            try {
                val json = JSONObject(result)
                // optString returns an empty string for a missing key. A valid JSON object without
                // these fields therefore still reaches successListener, with empty values.
                val title = json.optString("shareTongyongTitle")
                val desc = json.optString("shareTongyongDescription")
                val shareUrl = json.optString("shareTongyongUrl")
                val imageUrl = json.optString("shareTongyongImageUrl")
                successListener(title, desc, shareUrl, imageUrl)
            } catch (e: JSONException) {
                // Only text that is not a JSON object reaches errorListener here. Network failures
                // go through ShareCommonErrorListener instead.
                errorListener()
            }
        }
    }

    private class ShareCommonErrorListener(val errorListener: () -> Unit) : Response.ErrorListener {
        override fun onErrorResponse(error: VolleyError) {
            errorListener()
        }
    }


    fun requestShareSuccessConfig(tag: Any, successListener: (title: String, desc: String, url: String, imagePath: String) -> Unit,
                                  errorListener: () -> Unit) {
        // This fetches the same file as requestShareConfig but reads the shareSucc-prefixed
        // fields.
        val request = Utf8StringRequest("http://app.quizbank.example/dati_share_config.json",
                ShareSuccessConfigListener(successListener, errorListener), ShareSuccessErrorListener(errorListener))
        request.tag = tag
        VolleyUtils.getRequestQueue().add(request)
    }


    private class ShareSuccessConfigListener(val successListener: (title: String, desc: String, url: String, imagePath: String) -> Unit,
                                             val errorListener: () -> Unit) : Response.Listener<String> {

        override fun onResponse(response: String) {
            parseShareSuccessConfig(response)
        }

        private fun parseShareSuccessConfig(result: String) {
            try {
                val json = JSONObject(result)
                val title = json.optString("shareSuccTitle")
                val desc = json.optString("shareSuccDescription")
                val shareUrl = json.optString("shareSuccUrl")
                val imageUrl = json.optString("shareSuccImageUrl")
                // Missing fields arrive as empty strings, just as in the general config listener.
                successListener(title, desc, shareUrl, imageUrl)
            } catch (e: JSONException) {
                errorListener()
            }
        }
    }

    private class ShareSuccessErrorListener(val errorListener: () -> Unit) : Response.ErrorListener {
        /**
         * Forwards any network failure to the caller's callback, ignoring the error details.
         */
        override fun onErrorResponse(error: VolleyError) {
            errorListener()
        }
    }
}
