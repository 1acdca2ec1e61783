/*
 * Handles WeChat callbacks: share results go to the parent class, and a successful authorization
 * with one of two known state values starts three chained network steps. The code is exchanged for
 * an access token, the token and openid fetch the WeChat profile, and the profile is then sent to
 * the passport service to log in or to bind, depending on the state saved in lastResp. Every
 * request joins the shared Volley queue under the tag WXEntryActivity, and each ending path calls
 * finish. Results reach the rest of the app through preferences, AppInitProvider fields and
 * EventBus posts tagged login_success or bind_success.
 */
package com.welnetro.baike3g.wxapi

import android.os.Bundle
import android.text.TextUtils
import android.view.WindowManager
import com.alibaba.android.arouter.launcher.ARouter
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.welnetro.base.BaseApplication
import com.welnetro.base.service.PushInterfaceService
import com.welnetro.base.util.CommonTool
import com.welnetro.base.util.Logger
import com.welnetro.base.util.PreferenceUtils
import com.welnetro.base.util.ToastUtils
import com.welnetro.base.util.VolleyUtils
import com.welnetro.base.view.ProgressDialog
import com.welnetro.wiki.AppInitProvider
import com.welnetro.detectimage.bean.User
import com.welnetro.wiki.bean.WXUser
import com.welnetro.wiki.net.HttpGetRequest
import com.welnetro.wiki.net.UtfJsonRequest
import com.welnetro.wiki.util.CommonUtils
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tendcloud.tenddata.TCAgent
import com.tendcloud.tenddata.TDAccount
import com.umeng.socialize.weixin.view.WXCallbackActivity
import org.json.JSONException
import org.json.JSONObject
import org.simple.eventbus.EventBus
import java.util.HashMap
import java.util.LinkedHashMap

class WXEntryActivity: WXCallbackActivity() {

    /**
     * Every request added here carries the tag WXEntryActivity, so the cancelAll call in onDestroy
     * drops any that are still pending.
     */
    private val queue: RequestQueue by lazy { VolleyUtils.getRequestQueue() }
    private val gson: Gson by lazy { Gson() }
    /**
     * Created on first use; finish dismisses it, so on paths where fetchAccessToken never ran, the
     * first access happens inside finish.
     */
    private val pd: ProgressDialog by lazy { ProgressDialog.createProgressDialog(this) }
    private var unionId: String? = null
    /**
     * Set only for the two known states; userInfoListener later reads its state to choose between
     * login and bind.
     */
    private var lastResp: BaseResp? = null

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
    }

    /**
     * A null response is logged and ignored without finishing. A successful auth response that is
     * not a SendAuth.Resp, or that carries another state, also returns without finishing. Denied
     * auth shows a toast and finishes, and any other error code just finishes. Types other than
     * send-message and auth do nothing.
     */
    override fun onResp(baseResp: BaseResp?) {
        Logger.logInfo(javaClass.simpleName, "resp errCode：" + baseResp?.errCode)
        if (baseResp == null) return
        when (baseResp.type) {
            ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX -> {
                super.onResp(baseResp)
            }
            ConstantsAPI.COMMAND_SENDAUTH -> {
                when (baseResp.errCode) {
                    BaseResp.ErrCode.ERR_OK -> {
                        if (baseResp !is SendAuth.Resp) return
                        val resp = baseResp
                        // For example, state baike_wx_bind is stored here and later routes the
                        // fetched profile to bindWeChat.
                        if ("baike_wx_login" == resp.state || "baike_wx_bind" == resp.state) {
                            Logger.logInfo("WXEntryActivity", "state: " + resp.state)
                            lastResp = baseResp
                            val code = resp.code
                            Logger.logInfo(javaClass.simpleName, "code：" + code)
                            fetchAccessToken(code)
                        }
                    }
                    BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                        ToastUtils.showToast("认证被否决")
                        finish()
                    }
                    else -> finish()
                }
            }
        }
    }

    /**
     * With no network this returns before showing the dialog and without calling finish. Otherwise
     * tokenListener or errorListener continues the flow.
     */
    private fun fetchAccessToken(code: String) {
        if (!CommonUtils.isNetworkAvailable()) {
            return
        }
        pd.show()
        val request = HttpGetRequest(Request.Method.GET,
                "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code=" +
                        code + "&grant_type=authorization_code", null,
                tokenListener, errorListener)
        request.tag = "WXEntryActivity"
        queue.add(request)
    }

    /**
     * Unlike fetchAccessToken, a missing network here ends the activity.
     */
    private fun requestWeChatUserInfo(access_token: String, openid: String) {
        if (!CommonUtils.isNetworkAvailable()) {
            finish()
            return
        }
        val request = UtfJsonRequest(Request.Method.GET, "https://api.weixin.qq.com/sns/userinfo?access_token=" + access_token + "&openid=" +
                openid, null, userInfoListener, errorListener)
        request.tag = "WXEntryActivity"
        queue.add(request)
    }

    private fun loginWithWeChat(wxUser: WXUser) {
        // The response must parse as JSON and contain a value object. Without one, the server's
        // msg text is shown and the activity finishes.
        val request: StringRequest = object : StringRequest(Request.Method.POST, "http://passport.service.example/mobile/connectRegisterAndLoginExt.do", Response.Listener{
            val josn: JSONObject
            try {
                josn = JSONObject(it)
            } catch (e: Exception) {
                ToastUtils.showToast("授权失败，请稍后再试")
                finish()
                return@Listener
            }
            val value = josn.optJSONObject("value")
            if (value == null) {
                ToastUtils.showToast(josn.optString("msg"))
                finish()
                return@Listener
            }
            var user: User? = null
            try {
                // A parse exception is swallowed here and handled by the null check below.
                user = gson.fromJson<User>(value.toString(), User::class.java)
            } catch (e: JsonSyntaxException) {
            }

            if (user == null) {
                ToastUtils.showToast("parse user failed")
                finish()
                return@Listener
            }
            // 统计登录
            TCAgent.onLogin(user.userId, TDAccount.AccountType.WEIXIN, user.userNick)
            (ARouter.getInstance().build("/base/PushInterfaceService").navigation() as PushInterfaceService).setAlias(this, user.userId!!, null)
            // The in-memory session fields are filled only after analytics login and push alias
            // registration.
            AppInitProvider.loggedIn = true
            AppInitProvider.userId = user.userId
            AppInitProvider.userIdentity = user.userIden
            AppInitProvider.userNickname = user.userNick
            AppInitProvider.userPortrait = user.smallPortrait

            // bindWeChat reads this key back, so binding needs a user stored by an earlier login.
            PreferenceUtils.putString("USER_INFO_KEY", gson.toJson(user))
            // The payload is empty; subscribers match on the login_success tag.
            EventBus.getDefault().post("", "login_success")
            finish()
        }, errorListener) {
            // The sign is an MD5 of the endpoint URL and a query string with the fields in this
            // fixed order, with the private key appended. The string order must stay the same for
            // the sign to match, while the HashMap sent as the form body has no order. Values go
            // into the signed string as they are, without URL encoding.
            override fun getParams(): MutableMap<String, String> {
                val defaultParams = StringBuffer("http://passport.service.example/mobile/connectRegisterAndLoginExt.do")
                        .append("?connectType=weixin")
                        .append("&unionId=").append(wxUser.unionid)
                        .append("&connectId=").append(wxUser.openid)
                        .append("&connectNick=").append(wxUser.nickname)
                        .append("&connectIntro=").append(wxUser.headimgurl)
                        .append("&imei=").append(CommonTool.getDeviceId())
                        .append("&mobileType=").append("android")
                        .append("&code=").append("2")
                        .append("&sourceId=").append("YOUR_SOURCE_ID")
                        .append("&accessIp=").append(CommonTool.getIpAddress(BaseApplication.getApplication()))

                val sign = CommonTool.md5(defaultParams.toString() + "&privateKey=YOUR_PRIVATE_KEY")

                val map: MutableMap<String, String> = HashMap()
                map["connectType"] = "weixin"
                map["unionId"] = wxUser.unionid
                map["connectId"] = wxUser.openid
                map["connectNick"] = wxUser.nickname
                map["connectIntro"] = wxUser.headimgurl
                map["imei"] = CommonTool.getDeviceId()
                map["mobileType"] = "android"
                map["code"] = "2"
                map["sourceId"] = "YOUR_SOURCE_ID"
                map["accessIp"] = CommonTool.getIpAddress(BaseApplication.getApplication())
                map["sign"] = sign
                return map
            }
        }
        request.tag = "WXEntryActivity"
        queue.add(request)
    }

    /**
     * Needs a network connection, the stored weixin_userinfo (written just before by
     * userInfoListener) and a stored user with both emailOrPhone and psw. If any is missing, the
     * activity finishes with no message.
     */
    private fun bindWeChat(wxUser: WXUser) {
        if (!CommonUtils.isNetworkAvailable()) {
            finish()
            return
        }
        val wxInfo = PreferenceUtils.getString2("weixin_userinfo")
        val user = PreferenceUtils.getString2("USER_INFO_KEY")
        if (TextUtils.isEmpty(wxInfo) || TextUtils.isEmpty(user)) {
            finish()
            return
        }
        val bean = Gson().fromJson<User>(user, User::class.java)
        if (bean == null) {
            finish()
            return
        }
        if (bean.emailOrPhone == null || bean.psw == null) {
            finish()
            return
        }

        // Signed the same way as login, but it adds emailOrPhone and passWordEncrpyt and uses the
        // key ip instead of accessIp.
        val sb = StringBuilder("http://passport.service.example/mobile/connectBindExt.do")
        sb.append("?connectType=weixin")
        sb.append("&unionId=").append(wxUser.unionid)
        sb.append("&connectId=").append(wxUser.openid)
        sb.append("&connectNick=").append(wxUser.nickname)
        sb.append("&connectIntro=").append(wxUser.headimgurl)
        sb.append("&emailOrPhone=").append(bean.emailOrPhone)
        sb.append("&passWordEncrpyt=").append(bean.psw)
        sb.append("&imei=").append(CommonTool.getDeviceId())
        sb.append("&mobileType=").append("android")
        sb.append("&code=").append("2")
        sb.append("&sourceId=").append("YOUR_SOURCE_ID")
        sb.append("&ip=").append(CommonTool.getIpAddress(BaseApplication.getApplication()))

        val sign = CommonTool.md5(sb.toString() + "&privateKey=YOUR_PRIVATE_KEY")
        sb.apply { append("&sign=").append(sign) }
        // The fields are inserted in the same order as the signed string, and LinkedHashMap keeps
        // that order.
        val params: MutableMap<String, String?> = LinkedHashMap()
        params["connectType"] = "weixin"
        params["unionId"] = wxUser.unionid
        params["connectId"] = wxUser.openid
        params["connectNick"] = wxUser.nickname
        params["connectIntro"] = wxUser.headimgurl
        params["emailOrPhone"] = bean.emailOrPhone
        params["passWordEncrpyt"] = bean.psw
        params["imei"] = CommonTool.getDeviceId()
        params["mobileType"] = "android"
        params["code"] = "2"
        params["sourceId"] = "YOUR_SOURCE_ID"
        params["ip"] = CommonTool.getIpAddress(BaseApplication.getApplication())
        params["sign"] = sign

        val request = HttpGetRequest(Request.Method.POST, "http://passport.service.example/mobile/connectBindExt.do", params, bindListener, errorListener)
        request.tag = "WXEntryActivity"
        queue.add(request)
    }

    private
    /**
     * The server's msg is shown whatever the status. Only status 1 posts bind_success. optInt
     * gives 0 for a missing status, so that counts as failure. A null body returns without
     * finishing.
     */
    val bindListener = Response.Listener<JSONObject> {
        if (it == null) return@Listener
        val status = it.optInt("status")
        ToastUtils.showToast(it.optString("msg"))
        if (status == 1) {
            EventBus.getDefault().post("", "bind_success")
        }
        finish()
    }

    /**
     * Every ending path goes through here, so the progress dialog never outlives the activity.
     */
    override fun finish() {
        pd.dismiss()
        super.finish()
    }

    override fun onDestroy() {
        // Stops queued listeners from calling finish or toasts after the activity is gone.
        queue.cancelAll("WXEntryActivity")
        super.onDestroy()
    }

    /**
     * Requests started from WeChat are ignored.
     */
    override fun onReq(arg0: BaseReq) {
    }

    companion object

    /**
     * getString throws when any of the four fields is missing. That covers WeChat's error body,
     * whose errmsg is then shown before finishing. On success the tokens are stored, then the
     * profile is requested with the token and openid.
     */
    private val tokenListener = Response.Listener<JSONObject> {
        if (it == null) {
            return@Listener
        }
        try {
            val accessToken = it.getString("access_token")
            val expires_in = it.getString("expires_in")
            val refresh_token = it.getString("refresh_token")
            val openId = it.getString("openid")
            Logger.logInfo("WXEntryActivity", "openid:" + openId)
            PreferenceUtils.putString("weixin_access_token", accessToken)
            PreferenceUtils.putString("weixin_expires_in", expires_in)
            PreferenceUtils.putString("weixin_refresh_token", refresh_token)
            PreferenceUtils.putString("weixin_openid", openId)

            requestWeChatUserInfo(accessToken, openId)

        } catch (e: JSONException) {
            finish()
            val errMsg = it.optString("errmsg")
            ToastUtils.showToast(errMsg)
            e.printStackTrace()
        }
    }

    /**
     * The raw profile JSON is stored before branching because bindWeChat reads it back from
     * preferences. lastResp is always set by this point, since only onResp starts the chain.
     */
    private val userInfoListener = Response.Listener<JSONObject> {
        if (it == null) return@Listener
        var userInfo = it.toString()
        var bean: WXUser? = null
        try {
            bean = gson.fromJson(userInfo, WXUser::class.java)
        } catch (e: JsonSyntaxException) {  }
        if (bean == null) {
            finish()
            return@Listener
        }
        unionId = bean.unionid
        PreferenceUtils.putString("weixin_userinfo", userInfo)
        // The casts succeed because lastResp is only ever assigned a SendAuth.Resp.
        if ("baike_wx_login" == (lastResp as SendAuth.Resp).state) {
            loginWithWeChat(bean)
        } else if ("baike_wx_bind" == (lastResp as SendAuth.Resp).state) {
            bindWeChat(bean)
        }
    }
    /**
     * Shared by the token, profile, login and bind requests: any network failure shows the same
     * toast and ends the activity.
     */
    private val errorListener = Response.ErrorListener {
                ToastUtils.showToast("授权失败，请稍后再试")
                finish()
    }

}
