/*
 * Drives phone-number registration: the user fills phone, verification code, password and
 * nickname, and the code gets the verification code and submits the account. Getting a code runs
 * as a chain. The READ_PHONE_STATE permission is checked first. Then a Volley GET asks whether the
 * phone may register, and on success a signed captcha request follows. Its response starts a
 * once-per-second countdown on the button. A successful register response fills the login state,
 * stores the user and posts a "login_success" EventBus event. The same activity subscribes to that
 * event and closes itself, so every path to finishing goes through the bus.
 */
package com.welnetro.wiki.activity

import android.Manifest
import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.app.AlertDialog
import android.text.Editable
import android.text.InputType
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View

import com.alibaba.android.arouter.launcher.ARouter
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.badoo.mobile.util.WeakHandler
import com.google.gson.Gson
import com.welnetro.base.base.BaseActivity
import com.welnetro.base.service.PushInterfaceService
import com.welnetro.base.util.ActivityUtils
import com.welnetro.base.util.AppUtils
import com.welnetro.base.util.PreferenceUtils
import com.welnetro.base.util.ToastUtils
import com.welnetro.base.util.VolleyUtils
import com.welnetro.base.view.ProgressDialog
import com.welnetro.baike3g.R
import com.welnetro.wiki.AppInitProvider
import com.welnetro.detectimage.bean.User
import com.welnetro.wiki.net.ApiJsonRequest
import com.welnetro.wiki.net.HttpGetRequest
import com.tendcloud.tenddata.TCAgent
import com.tendcloud.tenddata.TDAccount

import java.net.URLDecoder
import java.net.URLEncoder
import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_register.*

import org.json.JSONObject
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

/**
 * 手机注册界面
 */
class RegisterActivity : BaseActivity() {

    /**
     * Shared Volley queue; every request added here is tagged with TAG so onDestroy can cancel
     * them all together.
     */
    private val queue: RequestQueue by lazy {
        VolleyUtils.getRequestQueue()
    }

    private val gson: Gson by lazy {
        Gson()
    }

    /**
     * Seconds left before another code may be requested; each countdown tick shows it and then
     * decrements it.
     */
    private var countdownSeconds = 60

    /**
     * Non-null only while a countdown runs; the tick that reaches zero cancels it and sets it back
     * to null.
     */
    private var countdownTimer: Timer? = null

    private val pd: ProgressDialog by lazy {
        ProgressDialog.createProgressDialog(this@RegisterActivity)
    }

    /**
     * Bound to the main looper so timer ticks, which run on the Timer's own thread, can update
     * views.
     */
    private val handler: WeakHandler by lazy {
        WeakHandler(Looper.getMainLooper())
    }

    /**
     * Set by checkPhoneRegistered or submitRegistration before any request that reads it is sent;
     * the response listeners read phone and psw back from these fields.
     */
    private lateinit var phone: String
    private lateinit var checkCode: String
    private lateinit var nick: String
    private lateinit var psw: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        EventBus.getDefault().register(this)

        iv_title_left.setOnClickListener(this)
        tv_login.setOnClickListener(this)
        iv_clear.setOnClickListener(this)
        tv_get_check_code.setOnClickListener(this)
        btn_register.setOnClickListener(this)

        // Holds the caret position across the press and release events, because assigning
        // inputType moves the selection.
        var cursorPosition = 0
        // Reveals the password only while the eye icon is held down: ACTION_DOWN swaps the input
        // type, and release or cancel restores TYPE_CLASS_TEXT combined with the password
        // variation. Returning false leaves the event to other handlers. Nothing happens on an
        // empty field.
        iv_see_password.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                if (et_password.text.isEmpty()) return false
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        cursorPosition = et_password.selectionStart
                        et_password.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD
                        et_password.setSelection(cursorPosition)
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        et_password.inputType =
                            InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                        et_password.setSelection(cursorPosition)
                    }
                }
                return false
            }
        })

        // The span offsets below are prefix lengths. The leading clause is 15 characters, so the
        // agreement span covers [15, 21), which is " 用户协议 " with its spaces. The privacy span
        // covers [22, 28) and ends at the end of the 28-character string.
        var hintInfo = "如果继续，则代表您已阅读并同意 用户协议 和 隐私条款 "
        var ssb = SpannableStringBuilder(hintInfo)
        ssb.setSpan(object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                ds.color = ResourcesCompat.getColor(resources, com.welnetro.fm.R.color.color_333333, null)
            }

            override fun onClick(widget: View) {
                startActivity(UserAgreementActivity::class.java)
            }
        }, "如果继续，则代表您已阅读并同意".length, "如果继续，则代表您已阅读并同意 用户协议 ".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.setSpan(object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                ds.color = ResourcesCompat.getColor(resources, com.welnetro.fm.R.color.color_333333, null)
            }

            override fun onClick(widget: View) {
                startActivity(PolicyActivity::class.java)
            }
        }, "如果继续，则代表您已阅读并同意 用户协议 和".length, "如果继续，则代表您已阅读并同意 用户协议 和 隐私条款 ".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv_info.setText(ssb)
        // A transparent highlight hides the press background on the links; LinkMovementMethod is
        // what makes the ClickableSpans respond to taps.
        tv_info.highlightColor = ResourcesCompat.getColor(resources, com.welnetro.fm.R.color.transparent, null)
        tv_info.movementMethod = LinkMovementMethod.getInstance()

        // One watcher serves all four fields. The clear icon follows only the phone field. The
        // register button is enabled only when all four fields are non-empty, measured before
        // trimming, so a field of spaces still enables it and submitRegistration then rejects it.
        val textWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val length = et_phone.text.length
                if (length == 0) {
                    iv_clear.visibility = View.INVISIBLE
                } else {
                    iv_clear.visibility = View.VISIBLE
                }
                btn_register.isEnabled =
                    et_phone.text.isNotEmpty() && et_check_code.text.isNotEmpty() && et_password.text.isNotEmpty() && et_nick_name.text.isNotEmpty()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        }
        et_phone.addTextChangedListener(textWatcher)
        et_check_code.addTextChangedListener(textWatcher)
        et_password.addTextChangedListener(textWatcher)
        et_nick_name.addTextChangedListener(textWatcher)
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view) {
            iv_clear -> {
                et_phone.setText(null)
            }
            // Getting a code requires READ_PHONE_STATE. If it is missing, a rationale dialog is
            // shown when Android asks for one, and otherwise the permission is requested directly.
            // Request code 1000 is the one onRequestPermissionsResult matches.
            tv_get_check_code -> {
                if (ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.READ_PHONE_STATE
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    checkPhoneRegistered()
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                            this,
                            Manifest.permission.READ_PHONE_STATE
                        )
                    ) {
                        AlertDialog.Builder(this)
                            .setTitle("权限申请")
                            .setMessage("需要读取手机状态的权限，快去开启权限吧")
                            .setPositiveButton("好吧",
                                object : DialogInterface.OnClickListener {
                                    override fun onClick(dialog: DialogInterface, which: Int) {
                                        ActivityCompat.requestPermissions(
                                            this@RegisterActivity,
                                            arrayOf(
                                                Manifest.permission.READ_PHONE_STATE
                                            ),
                                            1000
                                        )
                                    }
                                }).setNegativeButton("否", null).setCancelable(false).create()
                            .show()
                    } else {
                        ActivityCompat.requestPermissions(
                            this,
                            arrayOf(
                                Manifest.permission.READ_PHONE_STATE
                            ),
                            1000
                        )
                    }
                }
            }
            btn_register -> {
                submitRegistration()
            }
            tv_login -> {
                startActivity(LoginActivity::class.java)
            }
        }
    }

    /**
     * Checks the network, requires a non-empty valid phone and stores it in phone for
     * requestCaptcha. It then disables the code button and shows the progress dialog. The dialog
     * stays up through the follow-up captcha request and is dismissed by captchaListener or
     * errorListener.
     */
    private fun checkPhoneRegistered() {
        if (!isNetworkConnected()) {
            ToastUtils.showToastResId(R.string.check_network)
            return
        }
        phone = et_phone.text.toString().trim()
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast("请输入手机号")
            return
        }
        if (!AppUtils.isValidPhone(phone)) {
            ToastUtils.showToast("请输入正确的手机号")
            return
        }
        tv_get_check_code.isEnabled = false
        pd.show()
        var url = "http://passport.example/isExistRegister.do?email=$phone"
        val httpGetRequest = HttpGetRequest(Request.Method.GET, url, null, phoneCheckListener, errorListener)
        httpGetRequest.tag = TAG
        queue.add(httpGetRequest)
    }

    /**
     * Status 1 means the phone may register, so the chain continues to requestCaptcha. Any other
     * status re-enables the button and shows the server's msg, or a default text when msg is
     * absent.
     */
    private val phoneCheckListener = object : Response.Listener<JSONObject> {
        override fun onResponse(response: JSONObject?) {
            if (response != null) {
                if (response.optInt("status") == 1) {
                    requestCaptcha()
                } else {
                    tv_get_check_code.isEnabled = true
                    ToastUtils.showToast(response.optString("msg", "发送验证码失败"))
                    pd.dismiss()
                }
            } else {
                tv_get_check_code.isEnabled = true
                ToastUtils.showToast("验证手机号失败")
            }
        }
    }

    /**
     * On success the countdown length comes from value.value.nextGetTiming. For example, 60 gives
     * ticks showing 60s down to 0s about one second apart. A missing field reads as 0, so the
     * first tick immediately resets the button.
     */
    private val captchaListener = object : Response.Listener<JSONObject> {
        override fun onResponse(response: JSONObject?) {
            pd.dismiss()
            if (response != null) {
                if (response.optInt("status") == 1) {
                    countdownSeconds = response.optJSONObject("value").optJSONObject("value").optInt("nextGetTiming")
                    countdownTimer = Timer()
                    // Zero delay shows the first value right away, then repeats every 1000 ms.
                    countdownTimer?.schedule(CheckCodeTimerTask(), 0, 1000)
                } else {
                    tv_get_check_code.isEnabled = true
                    ToastUtils.showToast("获取验证码失败")
                }
            } else {
                tv_get_check_code.isEnabled = true
            }
        }
    }

    /**
     * The query is built in a fixed order and then signed. The MD5 covers the exact string up to
     * that point plus the privateKey suffix, and the digest is appended as sign. Reordering or
     * adding parameters before signing changes the digest.
     */
    private fun requestCaptcha() {
        val url = StringBuffer()
        url.append("http://passport.example/mobile/mobilecapcha.do")
        url.append("?capchaSource=Zz")
        url.append("&capchaType=Register")
        url.append("&id=")
        url.append(AppUtils.getUuid())
        url.append("&mobileType=android")
        url.append("&phone=")
        url.append(phone)
        url.append("&sourceId=1280")
        val sign = AppUtils.md5(url.toString() + "&privateKey=YOUR_PRIVATE_KEY")
        url.append("&sign=").append(sign)
        val apiJsonRequest = ApiJsonRequest(Request.Method.GET, url.toString(), null, captchaListener, errorListener)
        apiJsonRequest.tag = TAG
        queue.add(apiJsonRequest)
    }

    /**
     * Only a grant for request 1000 resumes the code request; a denial just leaves the button as
     * it was.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1000 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkPhoneRegistered()
        }
    }

    /**
     * The checks run in a fixed order and the first failure shows its toast and stops. Password
     * length after trimming must be 6 to 14 inclusive, so 5 characters are rejected and 14
     * accepted.
     */
    private fun submitRegistration() {
        if (!isNetworkConnected()) {
            ToastUtils.showToastResId(R.string.check_network)
            return
        }
        phone = et_phone.text.toString().trim()
        checkCode = et_check_code.text.toString().trim()
        nick = et_nick_name.text.toString().trim()
        psw = et_password.text.toString().trim()
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast("请输入手机号")
            return
        }
        if (!AppUtils.isValidPhone(phone)) {
            ToastUtils.showToast("请输入正确的手机号")
            return
        }
        if (TextUtils.isEmpty(checkCode)) {
            ToastUtils.showToast("请输入验证码")
            return
        }
        if (TextUtils.isEmpty(psw)) {
            ToastUtils.showToast("请输入密码")
            return
        }
        if (psw.length < 6 || psw.length > 14) {
            ToastUtils.showToast("密码长度不符合要求")
            return
        }
        if (TextUtils.isEmpty(nick)) {
            ToastUtils.showToast("请输入用户昵称")
            return
        }
        pd.show()
        val url = StringBuffer()
        url.append("http://passport.example/mobile/registerAndLogin.do")
        url.append("?email=").append(phone)
        // Password and nickname are URL-encoded in the query, but the signature below is computed
        // over the decoded string, so the raw values are what get signed.
        url.append("&password=").append(URLEncoder.encode(psw, "UTF-8"))
        url.append("&nick=").append(URLEncoder.encode(nick, "UTF-8"))
        url.append("&id=").append(AppUtils.getUuid())
        url.append("&mobileType=android")
        url.append("&sourceId=1280")
        // capcha is appended after sign, so the verification code is not covered by the signature.
        val sign = AppUtils.md5(URLDecoder.decode(url.toString(), "UTF-8") + "&privateKey=YOUR_PRIVATE_KEY")
        url.append("&sign=").append(sign)
        url.append("&capcha=").append(checkCode)
        // Uses its own error listener instead of errorListener: it only dismisses the dialog,
        // leaves the code button alone, and returns if the activity is already destroyed.
        val apiJsonRequest = ApiJsonRequest(
            Request.Method.GET,
            url.toString(),
            null,
            registerListener,
            object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError) {
                    if (ActivityUtils.isActivityDestroyed(this@RegisterActivity)) {
                        return
                    }
                    pd.dismiss()
                }
            })
        apiJsonRequest.tag = TAG
        queue.add(apiJsonRequest)
    }

    /**
     * Turns a status-1 response into a logged-in session. The value object is parsed into User.
     * The user gets an MD5 of the entered password and the phone, then is registered with TCAgent
     * and given a push alias. Its fields are copied into AppInitProvider, and it is saved as JSON
     * under USER_INFO_KEY. The session is set up before the event is posted.
     */
    private val registerListener = object : Response.Listener<JSONObject> {
        override fun onResponse(response: JSONObject?) {
            pd.dismiss()
            if (response != null) {
                if (response.optInt("status") == 1) {
                    val value = response.optJSONObject("value")
                    val loginUser: User? = gson.fromJson(value.toString(), User::class.java)
                    if (loginUser != null) {
                        TCAgent.onRegister(loginUser.userId, TDAccount.AccountType.REGISTERED, loginUser.userNick)
                    }
                    loginUser!!.psw = AppUtils.md5(psw)
                    loginUser.emailOrPhone = phone
                    val instance = ARouter.getInstance().build("/base/PushInterfaceService").navigation() as PushInterfaceService
                    instance.setAlias(this@RegisterActivity, loginUser.userId.orEmpty(), null)
                    AppInitProvider.loggedIn = true
                    AppInitProvider.userId = loginUser.userId
                    AppInitProvider.userIdentity = loginUser.userIden
                    AppInitProvider.userNickname = loginUser.userNick
                    AppInitProvider.userPortrait = loginUser.smallPortrait
                    PreferenceUtils.putString("USER_INFO_KEY", gson.toJson(loginUser))
                    // Posting with the "login_success" tag reaches finishPage here and any other
                    // subscriber to that tag.
                    EventBus.getDefault().post("", "login_success")
                } else {
                    ToastUtils.showToast(response.optString("msg", "注册失败"))
                }
            } else {
                ToastUtils.showToast("注册失败")
            }
        }
    }

    /**
     * Shared by the phone check and the captcha request; both start by disabling the code button,
     * so a failure of either one re-enables it.
     */
    private val errorListener = object : Response.ErrorListener {
        override fun onErrorResponse(error: VolleyError) {
            pd.dismiss()
            tv_get_check_code.isEnabled = true
        }
    }

    /**
     * Runs for any "login_success" post, including one from elsewhere while this screen is
     * registered; it reports RESULT_OK to the caller and closes.
     */
    @Subscriber(tag = "login_success")
    private fun finishPage(event: String) {
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Each tick posts to the main thread, which shows the current count and then decrements it. At
     * zero it stops the timer, re-enables the button and restores its label and color. The
     * decrement still runs on that last tick, leaving the count below zero.
     */
    inner class CheckCodeTimerTask : TimerTask() {
        override fun run() {
            handler.post(object : Runnable {
                override fun run() {
                    tv_get_check_code.text = "${countdownSeconds}s"
                    tv_get_check_code.setTextColor(resources.getColor(com.welnetro.fm.R.color.color_text_ciyao))
                    if (countdownSeconds <= 0) {
                        if (countdownTimer != null) {
                            countdownTimer?.cancel()
                            countdownTimer = null
                            tv_get_check_code.isEnabled = true
                            tv_get_check_code.text = "获取验证码"
                            tv_get_check_code.setTextColor(resources.getColor(com.welnetro.fm.R.color.hd_bgcolor))
                        }
                    }
                    countdownSeconds--
                }
            })
        }
    }

    /**
     * Tagged requests are cancelled so their listeners do not touch this screen's views, and the
     * timer is stopped so no more ticks are posted. The bus registration made in onCreate is
     * undone before the superclass teardown.
     */
    override fun onDestroy() {
        queue.cancelAll(TAG)
        countdownTimer?.cancel()
        countdownTimer = null
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    companion object
}
