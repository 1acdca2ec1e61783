/*
 * Implements the RankService routed at "/rank/RankService". loadQuizWallet posts a form request
 * through the shared Volley queue and reports the user's info and wallet total to the caller's
 * callback. RankListRequest builds the POST parameters from device, version and user data obtained
 * through ARouter, and signs them with an MD5 over a query-string form of the same values.
 * CoverLoginListener parses the reply with Gson and calls back only when every nested field is
 * present and the total parses as an integer. Network errors and parse failures produce no
 * callback.
 */
package com.welnetro.rank.service

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.welnetro.base.BaseApplication
import com.welnetro.base.bean.BResultBean
import com.welnetro.base.bean.RankUserInfo
import com.welnetro.base.service.RankService
import com.welnetro.base.service.UserService
import com.welnetro.base.service.VersionService
import com.welnetro.base.util.CommonTool
import com.welnetro.base.util.VolleyUtils
import com.welnetro.rank.bean.RankCoverLogin

@Route(path = "/rank/RankService")
class RankServiceImpl : RankService {

    /**
     * The callback receives the parsed user info and the total converted from hundredths to a
     * decimal string. For example, TOTAL_ACCOUNT "1250" gives "12.5".
     */
    override fun loadQuizWallet(tag: Any, callBack: (RankUserInfo, String?) -> Unit) {
        val request = RankListRequest(callBack,
                Request.Method.POST, "http://newapi.example/liveHomeApi.do",
                CoverLoginListener(callBack))
        // The tag lets the caller cancel this request later through the queue's cancelAll with the
        // same tag.
        request.tag = tag
        VolleyUtils.getRequestQueue().add(request)
    }

    override fun init(context: Context?) {
    }

    /**
     * errorListener defaults to null and loadQuizWallet passes none, so request errors are not
     * reported to anyone.
     */
    private class RankListRequest(private val callBack: (RankUserInfo, String) -> Unit,
                                  method: Int,
                                  url: String,
                                  listener: Response.Listener<String>,
                                  errorListener: Response.ErrorListener? = null) :
            StringRequest(method, url, listener, errorListener) {
        /**
         * Volley calls this while building the POST body, so the service lookups, device id and IP
         * address are read at send time, not when the request is created.
         */
        override fun getParams(): MutableMap<String, String>? {
            val versionService = ARouter.getInstance().build("/app/VersionService").navigation() as VersionService
            val userService = ARouter.getInstance().build("/app/UserService").navigation() as UserService
            // The signed string is the URL, a '?', each parameter in this fixed order joined by
            // '&', and finally a privateKey parameter. These values must stay identical to the map
            // entries below, because the map is what is actually sent.
            val sign = CommonTool.md5(StringBuffer("http://newapi.example/liveHomeApi.do")
                    .append("?mobileId=").append(CommonTool.getDeviceId())
                    .append("&sourceId=").append(versionService.getVersionName())
                    .append("&mobileType=").append("android")
                    .append("&accessIp=").append(CommonTool.getIpAddress(BaseApplication.getApplication()))
                    .append("&userIdEn=").append(userService.getUserIden())
                    .append("&userNick=").append(userService.getUserName())
                    .append("&version=").append("2")
                    .toString() + "&privateKey=YOUR_PRIVATE_KEY")
            // Entry order in this HashMap does not matter; only the signed string has a fixed
            // order. The private key is part of the hash but is never added to the map.
            val params: MutableMap<String, String> = HashMap()
            params["mobileId"] = CommonTool.getDeviceId()
            params["sourceId"] = versionService.getVersionName()
            params["mobileType"] = "android"
            params["accessIp"] = CommonTool.getIpAddress(BaseApplication.getApplication())
            params["userIdEn"] = userService.getUserIden()
            params["userNick"] = userService.getUserName()
            params["version"] = "2"
            params["sign"] = sign
            return params
        }
    }

    private class CoverLoginListener(private val callBack: (RankUserInfo, String) -> Unit) : Response.Listener<String> {
        override fun onResponse(response: String?) {
            parseResponse(response)
        }

        private fun parseResponse(response: String?) {
            try {
                val gson = Gson()
                // CoverLoginTypeToken carries the full generic type BResultBean<RankCoverLogin>,
                // so Gson can fill the nested resource object.
                val resultBean = gson.fromJson<BResultBean<RankCoverLogin>>(response, CoverLoginTypeToken().type)
                // If resource, USERINFO or TOTAL_ACCOUNT is missing, or the total is not an
                // integer, parsing stops silently without a callback.
                val resource = resultBean.resource ?: return
                val rankUserInfo = resource.USERINFO ?: return
                val amount = rankUserInfo.TOTAL_ACCOUNT?.toIntOrNull() ?: return
                // Float division by 100 turns "7" into "0.07" and "300" into "3.0".
                callBack(rankUserInfo, (amount.toFloat()/100).toString())
            } catch (e: JsonParseException) {
                return
            }
        }

        private class CoverLoginTypeToken : TypeToken<BResultBean<RankCoverLogin>?>()
    }
}
