/*
 * Implements the UserService contract, registered with ARouter under "/app/UserService", on top of
 * login state held in AppInitProvider fields and preferences. The getters return those fields,
 * with an empty string for null. Both login openers start LoginActivity with flag 2. logout clears
 * memory, preferences and push state, then posts an event. fetchUserInfo rebuilds the user from
 * the JSON stored under "USER_INFO_KEY" and derives a small avatar URL.
 */
package com.welnetro.wiki.service

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.welnetro.base.service.PushInterfaceService
import com.welnetro.base.service.UserService
import com.welnetro.base.util.AppManager
import com.welnetro.base.util.AppUtils
import com.welnetro.base.util.PreferenceUtils
import com.welnetro.base.util.ToastUtils
import com.welnetro.wiki.AppInitProvider
import com.welnetro.wiki.activity.LoginActivity
import com.welnetro.detectimage.bean.User
import com.welnetro.wiki.bean.WXUser
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.simple.eventbus.EventBus

@Route(path = "/app/UserService")
class UserServiceImpl : UserService {
    /**
     * No setup is needed, because every call reads or writes AppInitProvider and preferences
     * directly.
     */
    override fun init(context: Context) {

    }

    override fun getAvatarUrl(): String {
       return AppInitProvider.userPortrait?:""
    }

    override fun getUserName(): String {
        return AppInitProvider.userNickname?:""
    }

    override fun isLogin(): Boolean {
        return AppInitProvider.loggedIn
    }

    override fun getUserIden(): String {
        return AppInitProvider.userIdentity?:""
    }

    override fun openLogin(activity: Activity) {
        activity?.let {
            val intent = Intent(activity, LoginActivity::class.java)
            intent.putExtra("flag", 2)
            activity.startActivity(intent)
        }
    }

    override fun openLoginForResult(activity: Activity, requestCode: Int) {
        activity?.let {
            val intent = Intent(activity, LoginActivity::class.java)
            intent.putExtra("flag", 2)
            // Same launch as openLogin, but the result comes back to the activity under
            // requestCode.
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun loginWithWeChat(context: Context) {
        val api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID",true)
        // The checks run in order: app installed, then a supported API level, then the
        // repeated-click guard. Each one returns before any request is sent, and only the first
        // two show a toast.
        if (!api.isWXAppInstalled) {
            ToastUtils.showToast("你还没有安装微信，请先下载安装")
            return
        }
        if (api.wxAppSupportAPI < com.tencent.mm.opensdk.constants.Build.MIN_SDK_INT) {
            ToastUtils.showToast("微信版本过低，请先更新微信应用")
            return
        }
        if (AppUtils.isRepeatedClick()){
            return
        }
        val req = SendAuth.Req()
        // "snsapi_userinfo" asks WeChat for profile access. The state string is echoed back with
        // the response so it can be matched to this request.
        req.scope = "snsapi_userinfo"
        req.state = "baike_wx_login"
        api.sendReq(req)
    }

    override fun logout(activity: Activity) {
        //关闭所有activity并清除登录信息
        AppManager.getInstance().finishAllActivities(activity)
        AppInitProvider.userIdentity = ""
        AppInitProvider.userId = ""
        AppInitProvider.userNickname = ""
        AppInitProvider.userPortrait = ""
        AppInitProvider.loggedIn = false
        PreferenceUtils.remove2("USER_INFO_KEY")
        PreferenceUtils.remove2("weixin_userinfo")
        val pushInterfaceService = ARouter
            .getInstance()
            .build("/base/PushInterfaceService")
            .navigation() as PushInterfaceService
        pushInterfaceService.clearNotifications(activity)
        pushInterfaceService.setAlias(activity,"",null)
        //使用eventbus来通知退出成功
        EventBus.getDefault().post("", "logout_success")
    }


    override fun fetchUserInfo(context: Context, userInfo: (id: String?, idenString: String?, nick: String?, portrait: String?) -> Unit) {
       val gson = Gson()
        // When no user JSON is stored, fromJson yields null and userInfo is never called.
        gson.fromJson(PreferenceUtils.getString2("USER_INFO_KEY"), User::class.java)?.let {
            var smalletPortrait = it.smallPortrait
            if (!TextUtils.isEmpty(smalletPortrait)) {
                // 非默认头像时换成小图地址
                if (smalletPortrait != "http://img.example/sns/images/tou.gif") {
                    // For example, ".../a_50.jpg" and ".../a_180.jpg" both become ".../a_s.jpg". A
                    // name without either marker, such as ".../a.jpg", gets "_s" inserted before
                    // its last dot.
                    smalletPortrait = when {
                        it.smallPortrait!!.contains("_50") -> it.smallPortrait!!.replace("_50", "_s")
                        it.smallPortrait!!.contains("_180") -> it.smallPortrait!!.replace("_180", "_s")
                        else -> {
                            val dotIndex = it.smallPortrait!!.lastIndexOf(".")
                            it.smallPortrait!!.substring(0, dotIndex) + "_s" + it.smallPortrait!!.substring(dotIndex, it.smallPortrait!!.length)
                        }
                    }
                }
            } else {
                // With no small portrait stored, the WeChat head image URL from the saved profile
                // is used. If that is also absent, the empty value is passed on.
                val wxUser =  PreferenceUtils.getString2("weixin_userinfo")
                if (!TextUtils.isEmpty(wxUser)) {
                    smalletPortrait = gson.fromJson(wxUser,WXUser::class.java).headimgurl
                }
            }
           // Id, identity and nickname come straight from the stored user; only the portrait is
           // rewritten.
           userInfo(it.userId,it.userIden,it.userNick,smalletPortrait)
        }
    }
}
