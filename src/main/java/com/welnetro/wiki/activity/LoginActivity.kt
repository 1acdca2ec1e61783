/*
 * Signs a user in either with a phone number or email plus password over a Volley GET request, or
 * by sending a WeChat authorization request through the WeChat SDK. onCreate wires the views. The
 * login button first passes a READ_PHONE_STATE permission check, then loginWithPhone builds the
 * request. Its response listener stores the returned user in AppInitProvider and in preferences.
 * Success is posted on EventBus under the tag login_success, which this same activity subscribes
 * to so it can finish with RESULT_OK. Registering with EventBus in onCreate is paired with
 * unregistering, and with cancelling tagged requests, in onDestroy.
 */
package com.welnetro.wiki.activity

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.app.AlertDialog
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View

import com.alibaba.android.arouter.launcher.ARouter
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.google.gson.Gson
import com.welnetro.baike3g.R
import com.welnetro.base.base.BaseActivity
import com.welnetro.base.service.PushInterfaceService
import com.welnetro.base.util.ActivityUtils
import com.welnetro.base.util.AppUtils
import com.welnetro.base.util.Logger
import com.welnetro.base.util.PreferenceUtils
import com.welnetro.base.util.ToastUtils
import com.welnetro.base.util.VolleyUtils
import com.welnetro.base.view.ProgressDialog2
import com.welnetro.wiki.AppInitProvider
import com.welnetro.detectimage.bean.User
import com.welnetro.wiki.net.ApiJsonRequest
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tendcloud.tenddata.TCAgent
import com.tendcloud.tenddata.TDAccount

import kotlinx.android.synthetic.main.activity_login.*

import org.json.JSONObject
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

import java.net.URLEncoder

class LoginActivity : BaseActivity() {

    private val queue by lazy { VolleyUtils.getRequestQueue() }
    private val gson by lazy { Gson() }
    private val pd by lazy { ProgressDialog2.createProgressDialog(this) }
    private val api by lazy { WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true) }
    /**
     * Set by loginWithPhone before the request is queued and read again by the response listener,
     * so they hold the trimmed values that were actually sent.
     */
    private lateinit var account: String
    private lateinit var psw: String

    /**
     * 登录请求
     */
    private val loginResponseListener = object : Response.Listener<JSONObject> {
        // Runs when Volley delivers a response. It returns early if the activity is already
        // destroyed, so no dialog or view is touched afterwards. Otherwise it dismisses the
        // progress dialog first, even when the login is rejected.
        override fun onResponse(response: JSONObject?) {
            if(ActivityUtils.isActivityDestroyed(this@LoginActivity)) return
            pd.dismiss()
            response?.let {
                // A missing status reads as 0, so anything other than an explicit 1 ends the
                // handler silently, with no message to the user.
                val value = it.optInt("status")
                if (value != 1) {
                    return
                }
                val jsonObject = it.optJSONObject("value")
                val user = gson.fromJson(jsonObject.toString(), User::class.java)
                // Gson yields null for a JSON null body; in that case nothing is stored and the
                // activity stays open.
                user ?:return
                TCAgent.onLogin(user.userId, TDAccount.AccountType.REGISTERED, user.userNick)
                // The stored user carries the MD5 of the trimmed password and the trimmed account
                // text as the user typed it, not values returned by the server.
                user.psw = AppUtils.md5(psw)
                user.emailOrPhone = account
                // Looks up the push service through ARouter by path and binds the user id as its
                // alias; a null id is passed as an empty string.
                val pushService = ARouter.getInstance().build("/base/PushInterfaceService").navigation() as PushInterfaceService
                pushService.setAlias(this@LoginActivity, user.userId.orEmpty(), null)
                // Global session fields are set before the preference write and the event post, so
                // anything reacting to login_success already sees the new user.
                AppInitProvider.loggedIn = true
                AppInitProvider.userId = user.userId
                AppInitProvider.userIdentity = user.userIden
                AppInitProvider.userNickname = user.userNick
                AppInitProvider.userPortrait = user.smallPortrait
                Logger.logInfo(TAG, "user :${user.userId}")
                PreferenceUtils.putString("USER_INFO_KEY", gson.toJson(user))
                // The payload is an empty string and only the tag matters; loginSuccess on this
                // activity receives it.
                EventBus.getDefault().post("", "login_success")
            }
        }
    }

    /**
     * On failure only the dialog is closed; the user gets no message and can tap login again.
     */
    private val errorListener = object : Response.ErrorListener {
        override fun onErrorResponse(error: VolleyError?) {
            if(ActivityUtils.isActivityDestroyed(this@LoginActivity)) return
            pd.dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        EventBus.getDefault().register(this)

        iv_title_left.setOnClickListener(this)
        tv_register.setOnClickListener(this)
        iv_clear.setOnClickListener(this)
        tv_forget_password.setOnClickListener(this)
        btn_login.setOnClickListener(this)
        iv_wx_login.setOnClickListener(this)

        // 查看密码
        var selection = 0
        // While the eye icon is held the password field switches to one input type, and on release
        // or cancel it switches back. The cursor position is captured on press and restored after
        // each input type change. Returning false leaves the touch unconsumed, and an empty
        // password field skips the toggle entirely.
        iv_see_password.setOnTouchListener { view, motionEvent ->
            if (et_password.text.isEmpty()) return@setOnTouchListener false
            when(motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    selection = et_password.selectionStart
                    et_password.inputType = 0x00000080
                    et_password.setSelection(selection)
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    et_password.inputType = 0x00000081
                    et_password.setSelection(selection)
                }
            }
            false
        }

        // 设置用户协议和隐私条款
        val spannableString = SpannableStringBuilder("登录即代表您已阅读并同意 用户协议 和 隐私条款 ")
        // Span offsets are character counts of prefixes of the text. The first prefix is 12
        // characters long, so this span runs from 12 to 18, including the spaces around the first
        // link text.
        spannableString.setSpan(object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                ds.color = ResourcesCompat.getColor(resources, com.welnetro.fm.R.color.color_333333, null)
            }

            override fun onClick(widget: View) {
                startActivity(UserAgreementActivity::class.java)
            }

        }, "登录即代表您已阅读并同意".length, "登录即代表您已阅读并同意 用户协议 ".length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Covers 19 to 25, the end of the 25-character text, so the trailing space is inside this
        // link.
        spannableString.setSpan(object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                ds.color = ResourcesCompat.getColor(resources, com.welnetro.fm.R.color.color_333333, null)
            }

            override fun onClick(widget: View) {
                startActivity(PolicyActivity::class.java)
            }

        }, "登录即代表您已阅读并同意 用户协议 和".length, "登录即代表您已阅读并同意 用户协议 和 隐私条款 ".length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv_info.text = spannableString
        // A transparent highlight keeps a tapped link from showing a colored background. The
        // LinkMovementMethod set next is what makes the ClickableSpans respond to taps.
        tv_info.highlightColor = ResourcesCompat.getColor(resources, com.welnetro.fm.R.color.transparent, null)
        tv_info.movementMethod = LinkMovementMethod.getInstance()

        // 输入框监听事件
        val textWatcher = object : TextWatcher{
            // Shared by both fields and reads both of them rather than s, so every edit
            // re-evaluates two things: the clear icon, which depends only on the phone field, and
            // the login button, which needs both fields non-empty.
            override fun afterTextChanged(s: Editable?) {
                if (et_phone.text.isEmpty()) { // 手机号
                    iv_clear.visibility = View.INVISIBLE
                } else {
                    iv_clear.visibility = View.VISIBLE
                }

                // 设置登录按钮是否可用
                btn_login.isEnabled = et_phone.text.isNotEmpty() && et_password.text.isNotEmpty()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        }
        et_phone.addTextChangedListener(textWatcher)
        et_password.addTextChangedListener(textWatcher)
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when(view) {
            iv_clear -> {// 清除
                et_phone.setText(null)
            }
            btn_login -> {// 登录
                // Phone login is gated on READ_PHONE_STATE. When the permission is missing,
                // request code 10 must match the check in onRequestPermissionsResult for login to
                // resume.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    loginWithPhone()
                } else {
                    // When a rationale is due, the permission request waits for the positive
                    // button; choosing the negative one drops this login attempt.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                        val alertDialog = AlertDialog.Builder(this)
                                .setTitle("权限申请")
                                .setMessage("需要读取手机状态的权限，快去开启权限吧")
                                .setPositiveButton("好吧", object : DialogInterface.OnClickListener{
                                    override fun onClick(dialog: DialogInterface?, which: Int) {
                                        ActivityCompat.requestPermissions(this@LoginActivity, arrayOf(Manifest.permission.READ_PHONE_STATE), 10)
                                    }

                                })
                                .setNegativeButton("否", null)
                                .setCancelable(false)
                                .create()
                        alertDialog.show()
                    } else {
                        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_PHONE_STATE), 10)
                    }
                }
            }
            tv_register -> {// 注册
                startActivity(RegisterActivity::class.java)
            }
            iv_wx_login -> {// 微信登陆
                loginWithWechat()
            }
            tv_forget_password -> {// 忘记密码
                startActivity(RecoverPswActivity::class.java)
            }
        }
    }

    /**
     * 微信登陆
     */
    private fun loginWithWechat() {
        // Checks run in order: app installed, supported API level, then a repeated-click guard.
        // Each can end the call, with a toast or silently, before any request is sent.
        if (!api.isWXAppInstalled) {
            ToastUtils.showToast("你还没有安装微信，请先下载安装")
            return
        }
        if (api.wxAppSupportAPI < com.tencent.mm.opensdk.constants.Build.MIN_SDK_INT) {
            ToastUtils.showToast("微信版本过低，请先更新微信应用")
            return
        }
        if (AppUtils.isRepeatedClick()) {
            return
        }
        // Asks WeChat for the user-info scope; the state value travels with the authorization
        // request and is echoed back with its response.
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "baike_wx_login"
        api.sendReq(req)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 10) {
            // Login resumes only if the first result is granted; a denial or an empty result array
            // leaves the screen as it is.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loginWithPhone()
            }
        }
    }

    /**
     * 手机号密码登录
     */
    private fun loginWithPhone() {
        // Validation stops at the first failure with a toast, so the progress dialog appears only
        // once every check passes.
        if(!isNetworkConnected()) {
            ToastUtils.showToastResId(R.string.check_network)
            return
        }
        account = et_phone.text.toString().trim()
        psw = et_password.text.toString().trim()
        // The account passes if it is either a valid phone number or a valid email.
        if(!AppUtils.isValidPhone(account) && !AppUtils.isValidEmail((account))){
            ToastUtils.showToast("请输入正确的手机号或者邮箱")
            return
        }
        if(TextUtils.isEmpty(psw)){
            ToastUtils.showToast("请输入密码")
            return
        }
        pd.show()
        val sb = StringBuffer("https://passport.encyclopedia.example/mobile/login.do")
        // 添加用户名参数
        sb.append("?email=").append(URLEncoder.encode(account, "UTF-8"))
        sb.append("&password=").append(AppUtils.md5(psw))
        sb.append("&sourceId=").append("1280")
        sb.append("&id=").append(AppUtils.getUuid())
        sb.append("&mobileType=").append("android")
        val request = ApiJsonRequest(Request.Method.GET, sb.toString(), null,
                loginResponseListener, errorListener)
        // The tag lets onDestroy cancel this request if the activity closes first.
        request.setTag(TAG)
        queue.add(request)
    }

    companion object {
    }

    /**
     * Called through EventBus for the login_success tag; ends the screen with RESULT_OK so the
     * caller can tell that a login happened.
     */
    @Subscriber(tag = "login_success")
    private fun loginSuccess(string: String) {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending login requests are cancelled before unregistering. The listeners also check for
        // a destroyed activity in case a response is already being delivered.
        queue.cancelAll(TAG)
        EventBus.getDefault().unregister(this)
    }
}
