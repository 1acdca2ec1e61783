/*
 * Runs a password-recovery screen where the user enters a phone number, requests a verification
 * code, then submits the code with a new password. Tapping the get-code label first needs
 * READ_PHONE_STATE. Then checkPhoneRegistered asks the server whether the number exists,
 * phoneCheckListener chains to requestCaptcha on status 0, and sendCodeListener starts a Timer
 * whose CountdownTask relabels the button once a second on the main thread. The OK button calls
 * resetPassword, which validates input, signs the query with an MD5 digest and finishes the screen
 * on success. Every request carries TAG and is cancelled in onDestroy, which also stops the timer.
 */
package com.welnetro.wiki.activity

import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.os.Looper
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.badoo.mobile.util.WeakHandler
import com.welnetro.base.base.BaseActivity
import com.welnetro.base.util.ActivityUtils
import com.welnetro.base.util.AppUtils
import com.welnetro.base.util.ToastUtils
import com.welnetro.base.util.VolleyUtils
import com.welnetro.base.view.ProgressDialog
import com.welnetro.wiki.net.ApiJsonRequest
import com.welnetro.baike3g.R
import com.welnetro.fm.R as FmR

import java.net.URLDecoder
import java.net.URLEncoder
import java.util.Timer
import java.util.TimerTask

import org.json.JSONObject

class RecoverPswActivity : BaseActivity() {
    /**
     * Assigned only in checkPhoneRegistered, and read by requestCaptcha, which runs only from
     * phoneCheckListener after that assignment.
     */
    private lateinit var phone: String

    /**
     * Lazy, so the queue is fetched on the first request, not at construction.
     */
    private val requestQueue: RequestQueue by lazy { VolleyUtils.getRequestQueue() }
    /**
     * One dialog shared by the whole flow: shown by checkPhoneRegistered and resetPassword,
     * dismissed by the response and error listeners.
     */
    private val progressDialog: ProgressDialog by lazy { ProgressDialog.createProgressDialog(this@RecoverPswActivity) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recover_psw)

        val ivTitleLeft = findViewById<ImageView>(R.id.iv_title_left)
        ivTitleLeft.setOnClickListener(this)

        val ivClear = findViewById<ImageView>(R.id.iv_clear)
        ivClear.setOnClickListener(this)

        val tvGetCheckCode = findViewById<TextView>(R.id.tv_get_check_code)
        tvGetCheckCode.setOnClickListener(this)

        val btnOk = findViewById<Button>(R.id.btn_ok)
        btnOk.setOnClickListener(this)

        // Shows the password in plain text while the eye icon is held down
        var selStart = 0
        val ivSeePassword = findViewById<ImageView>(R.id.iv_see_password)
        ivSeePassword.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                val etPassword = findViewById<EditText>(R.id.et_password)
                val s = etPassword.text
                // With an empty password, no touch changes the input type.
                if (s.length == 0) {
                    return false
                }

                // Every branch returns false, so the touch is never consumed; other actions such
                // as ACTION_MOVE leave the field unchanged.
                when (event.action) {
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        // Restores the masked text class plus password variation on release or
                        // cancel.
                        etPassword.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                        findViewById<EditText>(R.id.et_password).setSelection(selStart)
                        return false
                    }

                    MotionEvent.ACTION_DOWN -> {
                        selStart = etPassword.selectionStart
                        etPassword.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD
                        findViewById<EditText>(R.id.et_password).setSelection(selStart)
                        return false
                    }
                }
                return false
            }
        })

        // One watcher shared by the phone, code and password fields, so a change in any of them
        // recomputes the clear icon and the OK button.
        val textWatcher1: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            // The clear icon depends only on the phone field.
            override fun afterTextChanged(editable: Editable) {
                val etPhone = findViewById<EditText>(R.id.et_phone)
                if (etPhone.text.length == 0) {
                    val ivClear = findViewById<ImageView>(R.id.iv_clear)
                    ivClear.visibility = View.INVISIBLE
                } else {
                    val ivClear = findViewById<ImageView>(R.id.iv_clear)
                    ivClear.visibility = View.VISIBLE
                }

                val btnOk = findViewById<Button>(R.id.btn_ok)
                // ok stays true only when all three fields are non-empty; phone filled and code
                // empty gives false. Format and length are checked later in resetPassword.
                var ok = true
                val etPhone1 = findViewById<EditText>(R.id.et_phone)
                if (etPhone1.text.length > 0) {
                    val etCheckCode = findViewById<EditText>(R.id.et_check_code)
                    if (etCheckCode.text.length > 0) {
                        val etPassword = findViewById<EditText>(R.id.et_password)
                        if (etPassword.text.length == 0) {
                            ok = false
                        }
                    } else {
                        ok = false
                    }
                } else {
                    ok = false
                }
                btnOk.isEnabled = ok
            }
        }
        val etPhone = findViewById<EditText>(R.id.et_phone)
        etPhone.addTextChangedListener(textWatcher1)
        val etCheckCode = findViewById<EditText>(R.id.et_check_code)
        etCheckCode.addTextChangedListener(textWatcher1)
        val etPassword = findViewById<EditText>(R.id.et_password)
        etPassword.addTextChangedListener(textWatcher1)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        val ivClear = findViewById<ImageView>(R.id.iv_clear)
        val tvGetCheckCode = findViewById<TextView>(R.id.tv_get_check_code)
        val btnOk = findViewById<Button>(R.id.btn_ok)
        // Identity comparison against freshly looked-up views picks which control was tapped.
        if (v === ivClear) {
            val etPhone = findViewById<EditText>(R.id.et_phone)
            // Emptying the field fires the watcher, which hides the clear icon and disables OK.
            etPhone.setText(null)
        } else if (v === tvGetCheckCode) {
            // Without the grant, this tap only shows a rationale dialog or asks for the permission
            // with request code 1000, and sends nothing.
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                checkPhoneRegistered()
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_PHONE_STATE)) {
                AlertDialog.Builder(this)
                        .setTitle("权限申请")
                        .setMessage("需要读取手机状态的权限，快去开启权限吧")
                        .setPositiveButton("好吧") { dialog, which -> ActivityCompat.requestPermissions(this@RecoverPswActivity, arrayOf<String>(android.Manifest.permission.READ_PHONE_STATE), 1000) }.setNegativeButton("否", null).setCancelable(false).show()
            } else {
                ActivityCompat.requestPermissions(this, arrayOf<String>(android.Manifest.permission.READ_PHONE_STATE), 1000)
            }
        } else if (v === btnOk) {
            resetPassword()
        }
    }

    private fun checkPhoneRegistered() {
        if (!isNetworkConnected) {
            ToastUtils.showToastResId(R.string.check_network)
            return
        }

        val etPhone = findViewById<EditText>(R.id.et_phone)
        // Trimmed and kept in the field so requestCaptcha can reuse the same number.
        phone = etPhone.text.toString().trim()
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast("请输入手机号")
            return
        }

        if (!AppUtils.isValidPhone(phone)) {
            ToastUtils.showToast("请输入正确的手机号")
            return
        }

        val tvGetCheckCode = findViewById<TextView>(R.id.tv_get_check_code)
        // Disabled so repeated taps cannot send duplicate requests; the listeners re-enable it on
        // failure paths.
        tvGetCheckCode.isEnabled = false
        progressDialog.show()

        // The phone number is passed in the email parameter.
        val url = "http://passport.example/isExistRegister.do?email=$phone"

        val request = ApiJsonRequest(Request.Method.GET, url, null,
                phoneCheckListener, errorListener, false)
        // The tag lets onDestroy cancel this request with cancelAll.
        request.setTag(TAG)
        requestQueue.add(request)

    }

    /**
     * Seconds left before a new code may be requested; the default is replaced by the server's
     * nextGetTiming.
     */
    private var countdown = 60
    /**
     * TimerTask runs on the timer's own thread, so ticks are posted through a main-looper handler
     * before touching views.
     */
    private val handler: WeakHandler by lazy { WeakHandler(Looper.getMainLooper()) }

    /**
     * Status 0 keeps the dialog up and the label disabled, then chains to requestCaptcha. Status 1
     * shows a toast. Null or any other status falls through to dismiss the dialog and re-enable
     * the label.
     */
    private val phoneCheckListener = object : Response.Listener<JSONObject> {
        override fun onResponse(response: JSONObject?) {
            if (ActivityUtils.isDestroyed(this@RecoverPswActivity)) {
                return
            }

            if (response != null) {
                val status = response.optInt("status")
                if (status == 0) {
                    requestCaptcha()
                    return
                } else if (status == 1) {
                    progressDialog.dismiss()
                    ToastUtils.showToast("你的手机号还没有注册,请注册")
                }
            }
            progressDialog.dismiss()
            val tvGetCheckCode = findViewById<TextView>(R.id.tv_get_check_code)
            tvGetCheckCode.isEnabled = true
        }

    }

    /**
     * Shared by the registration check and the captcha request, so a failure in either restores
     * the label.
     */
    private val errorListener = object : Response.ErrorListener {
        override fun onErrorResponse(e: VolleyError) {
            if (ActivityUtils.isDestroyed(this@RecoverPswActivity)) {
                return
            }

            progressDialog.dismiss()
            val tvGetCheckCode = findViewById<TextView>(R.id.tv_get_check_code)
            tvGetCheckCode.isEnabled = true
        }
    }

    private fun requestCaptcha() {
        // Parameters are appended in a fixed order, and the digest is taken over exactly the text
        // built before the sign line. Anything appended earlier changes the signature; anything
        // appended later is not covered.
        val sb = StringBuffer("http://passport.example/mobile/mobilecapcha.do")
        sb.append("?capchaSource=Zz")
        sb.append("&capchaType=FindPassword")
        sb.append("&id=")
        sb.append(AppUtils.getDeviceId())
        sb.append("&mobileType=android")
        sb.append("&phone=").append(phone)
        sb.append("&sourceId=1280")
        // The query is signed with the private key, which itself is not sent
        val sign = AppUtils.md5(sb.toString() + "&privateKey=YOUR_PRIVATE_KEY")
        sb.append("&sign=").append(sign)

        val request = ApiJsonRequest(Request.Method.GET, sb.toString(), null,
                sendCodeListener, errorListener)
        request.setTag(TAG)
        requestQueue.add(request)
    }

    /**
     * Status 1 reads value.value.nextGetTiming into countdown and starts the ticker. Other
     * statuses show a toast and re-enable the label.
     */
    private val sendCodeListener = object : Response.Listener<JSONObject> {
        override fun onResponse(response: JSONObject?) {
            if (ActivityUtils.isDestroyed(this@RecoverPswActivity)) {
                return
            }

            progressDialog.dismiss()
            if (response != null) {
                val status = response.optInt("status")
                if (status == 1) {
                    val jsonObj = response.optJSONObject("value")

                    countdown = jsonObj.optJSONObject("value").optInt("nextGetTiming")

                    // A period of 1000 ms with no delay means the first tick fires immediately.
                    // With nextGetTiming 60, ticks show 60s down to 1s; the tick at about 60 s
                    // sees 0, cancels the timer and restores the label in the same runnable, so
                    // "0s" never stays visible.
                    timer = Timer()
                    timer?.schedule(CountdownTask(), 0, 1000)
                } else {
                    ToastUtils.showToast("你的手机号还没有注册,请注册")
                    val tvGetCheckCode = findViewById<TextView>(R.id.tv_get_check_code)
                    tvGetCheckCode.isEnabled = true
                }
            }
        }
    }

    inner class CountdownTask : TimerTask() {
        override fun run() {
            handler.post(Runnable {
                // A tick may already be queued when the activity is destroyed, so it returns
                // before touching views.
                if (ActivityUtils.isDestroyed(this@RecoverPswActivity)) {
                    return@Runnable
                }

                val tvGetCheckCode = findViewById<TextView>(R.id.tv_get_check_code)
                tvGetCheckCode.text = "${countdown}s"
                val tvGetCheckCode1 = findViewById<TextView>(R.id.tv_get_check_code)
                tvGetCheckCode1.setTextColor(resources.getColor(FmR.color.color_text_ciyao))

                if (countdown <= 0) {
                    timer?.cancel()
                    timer = null

                    val tvGetCheckCode2 = findViewById<TextView>(R.id.tv_get_check_code)
                    tvGetCheckCode2.isEnabled = true
                    val tvGetCheckCode3 = findViewById<TextView>(R.id.tv_get_check_code)
                    tvGetCheckCode3.text = "获取验证码"
                    val tvGetCheckCode4 = findViewById<TextView>(R.id.tv_get_check_code)
                    tvGetCheckCode4.setTextColor(Color.parseColor("#333333"))
                }

                // Decremented after display and check, so the shown value is the one tested; after
                // the final tick it ends at -1.
                countdown--
            })
        }
    }

    /**
     * Non-null only while a countdown runs. It is set by sendCodeListener and cleared by the last
     * tick or onDestroy.
     */
    private var timer: Timer? = null

    private fun resetPassword() {
        if (!isNetworkConnected) {
            ToastUtils.showToastResId(R.string.check_network)
            return
        }

        val etPhone = findViewById<EditText>(R.id.et_phone)
        // A local read fresh from the field, shadowing the stored phone, so the submitted number
        // is whatever is typed now.
        val phone = etPhone.text.toString().trim()
        val etCheckCode = findViewById<EditText>(R.id.et_check_code)
        val checkCode = etCheckCode.text.toString().trim()
        val etPassword = findViewById<EditText>(R.id.et_password)
        val password = etPassword.text.toString().trim()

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

        if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast("请输入密码")
            return
        }

        // Length is counted after trimming: 5 characters are rejected, 6 through 14 are accepted.
        if (password.length < 6 || password.length > 14) {
            ToastUtils.showToast("密码长度不符合要求")
            return
        }

        progressDialog.show()

        val sb = StringBuffer("http://passport.example/mobile/getPwd.do")
        sb.append("?id=")
        sb.append(AppUtils.getDeviceId())
        sb.append("&mobileType=android")
        // Only the password is URL-encoded; the phone goes in raw.
        sb.append("&password=").append(URLEncoder.encode(password, "UTF-8"))
        sb.append("&phone=").append(phone)
        sb.append("&sourceId=1280")
        // The digest is taken over the decoded query, so it covers the raw password. For "a b",
        // the URL carries "a+b" but the signed text contains "a b".
        val sign = AppUtils.md5(URLDecoder.decode(sb.toString(), "UTF-8") + "&privateKey=YOUR_PRIVATE_KEY")
        sb.append("&sign=").append(sign)
        // Appended after the sign, so the code is not part of the signed text.
        sb.append("&capcha=").append(checkCode)

        val request = ApiJsonRequest(Request.Method.GET, sb.toString(), null,
                resetListener, object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError) {
                if (ActivityUtils.isDestroyed(this@RecoverPswActivity)) {
                    return
                }

                progressDialog.dismiss()
            }
        })
        request.setTag(TAG)
        requestQueue.add(request)

    }

    private val resetListener = object : Response.Listener<JSONObject> {
        override fun onResponse(resultJSON: JSONObject?) {
            if (ActivityUtils.isDestroyed(this@RecoverPswActivity)) {
                return
            }

            progressDialog.dismiss()

            resultJSON?.let {
                // Only status 1 shows a toast and closes the screen; any other status just
                // dismisses the dialog with no message.
                if (resultJSON.optInt("status") == 1) {
                    ToastUtils.showToast("密码重置成功，请重新登录")
                    finish()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels queued requests with this tag and stops the ticker, so no further ticks are
        // scheduled. Callbacks already posted are handled by the isDestroyed checks in each
        // listener and in CountdownTask.
        requestQueue.cancelAll(TAG)

        timer?.cancel()
        timer = null
    }

    companion object
}
