/*
 * Shows a program's order summary and drives its payment. onCreate fills the page from intent
 * extras, and onClick checks the chosen payment method and calls submitPayment, which sends a GET
 * request through Volley. payResponseListener turns a good response into a WeChat PayReq through
 * startWxPay, which first saves the trade number under "pay_orderid". The outcome comes back later
 * through EventBus subscribers tagged pay_success_wx, pay_cancel and pay_fail; each one clears
 * that preference and shows or hides the fl_dialog overlay. The EventBus registration in onCreate
 * is paired with the unregister and the request cancellation in onDestroy.
 */
package com.welnetro.fm.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.alipay.sdk.app.PayTask
import com.android.volley.Request
import com.android.volley.Response
import com.orhanobut.logger.Logger
import com.welnetro.base.base.BaseActivity
import com.welnetro.base.service.UserService
import com.welnetro.base.util.ApiJsonObjectRequest
import com.welnetro.base.util.AppUtils
import com.welnetro.base.util.ImageLoader2
import com.welnetro.base.util.PreferenceUtils
import com.welnetro.base.util.ToastUtils
import com.welnetro.base.util.VolleyUtils
import com.welnetro.fm.R
import com.welnetro.fm.bean.PayEvent
import com.welnetro.fm.view.ToastHelper
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.net.URLEncoder
import java.util.concurrent.Executors
import org.json.JSONObject
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

/**
 * 确认订单页面
 */
@Route(path = "/FM/ConfirmOrderActivity")
class ConfirmOrderActivity : BaseActivity() {
    /**
     * Each extra is read from the launching intent once, on first access, and a missing string
     * extra gives null.
     */
    private val orderNo by lazy { intent.getStringExtra("order_id") }//订单号
    private val programId by lazy { intent.getStringExtra("program_id") }//节目id
    private val programTitle by lazy { intent.getStringExtra("title") }//节目标题
    private val programBrief by lazy { intent.getStringExtra("desc") }//节目简介
    /**
     * Defaults to 0 when the price extra is absent, so the page then shows ￥0.0 and submits
     * tradePrice=0.0.
     */
    private val programPrice by lazy { intent.getFloatExtra("price", 0f) }//节目价格
    private val programImgUrl by lazy { intent.getStringExtra("url") }//节目图片路径

    private val queue by lazy { VolleyUtils.getRequestQueue() }                    //volley请求队列
    private val singleThreadExecutor by lazy { Executors.newSingleThreadExecutor() }

    private val aliPay by lazy { PayTask(this) }//支付宝
    /**
     * Created without an app id; the id is supplied by registerApp in onCreate before any pay
     * request is sent.
     */
    private val api by lazy { WXAPIFactory.createWXAPI(this, null) } //微信支付

    private val userService by lazy {                          //用户相关的开发service
        ARouter.getInstance().build("/app/UserService")
            .navigation() as UserService
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm_order)
        updateTitle("确认订单", true)
        //注册EventBus
        EventBus.getDefault().register(this)
        api.registerApp("YOUR_WX_APP_ID")
        // Sets the text of the waiting overlay that is shown while the pay request is in flight.
        val tv = findViewById<View>(R.id.layout_dialog).findViewById<TextView>(R.id.tv)
        tv.text = "支付请求中"
        findViewById<TextView>(R.id.tv_go_pay).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_dialog).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_program_name).text = programTitle
        findViewById<TextView>(R.id.tv_program_desc).text = programBrief
        // Float-to-string formatting always keeps at least one decimal, so 10f shows as ￥10.0 and
        // 9.9f as ￥9.9.
        findViewById<TextView>(R.id.tv_program_price).text = "￥$programPrice"
        findViewById<TextView>(R.id.tv_program_price_bottom).text = "￥$programPrice"

        ImageLoader2.loadImageWithPlaceholder(
            this,
            programImgUrl,
            findViewById<ImageView>(R.id.iv_program)
        )
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // Views are matched by identity against a fresh findViewById lookup.
        if (v == findViewById<TextView>(R.id.tv_go_pay)) {
            // If neither payment method is selected, only a toast is shown and no request is sent.
            if (!findViewById<RadioButton>(R.id.rb_payment_method_wx).isChecked && !findViewById<RadioButton>(
                    R.id.rb_payment_method_zhifubao
                ).isChecked
            ) {
                ToastUtils.showToast("请选择支付方式")
                return
            }

            // The install, version and repeated-click checks apply only to the WeChat choice; the
            // other method goes straight to submitPayment.
            if (findViewById<RadioButton>(R.id.rb_payment_method_wx).isChecked) {
                if (!api.isWXAppInstalled) {
                    ToastUtils.showToast("你还没有安装微信，请先下载安装")
                    return
                }
                if (api.wxAppSupportAPI < com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT) {
                    ToastUtils.showToast("微信版本过低，请先更新微信应用")
                    return
                }
                // Returns without paying when AppUtils reports a repeated click, so a quick second
                // tap queues no extra request.
                if (AppUtils.isRepeatedClick()) {
                    return
                }
            }
            submitPayment()
        } else if (v == findViewById<FrameLayout>(R.id.fl_dialog)) {
            // Tapping the overlay only hides it; a request that is already queued keeps running.
            findViewById<FrameLayout>(R.id.fl_dialog).visibility = View.INVISIBLE
        }
    }

    /**
     * 提交支付
     */
    private fun submitPayment() {
        // Returns before the overlay is shown when isNetworkConnected, inherited from
        // BaseActivity, is false.
        if (!isNetworkConnected) {
            return
        }
        // TextUtils.isEmpty treats both null and "" as empty, so a missing program_id extra stops
        // the payment here.
        if (TextUtils.isEmpty(programId)) {
            ToastUtils.showToast("programId is null")
            return
        }

        findViewById<FrameLayout>(R.id.fl_dialog).visibility = View.VISIBLE

        // URL-encoding keeps the nickname from breaking the query string; for example, "a b"
        // becomes "a+b".
        val userNickEncode = URLEncoder.encode(userService.getUserName(), "UTF-8")
        var url =
            "https://api.fmshop.example/fmAppGoPay.do?programId=" + programId + "&tradeType=" + 2 + "&tradePrice=" + programPrice + "&userIdEn=" + userService.getUserIden() +
                "&userNick=" + userNickEncode + "&spbillCreateIp=" + AppUtils.getIpAddress(application) + "&orderSource=android"
        //有订单号时附加orderid
        if (!TextUtils.isEmpty(orderNo)) {
            // orderid is appended only when the activity was opened with an existing order number.
            url = "$url&orderid=$orderNo"
        }
        val jsonObjectRequest =
            ApiJsonObjectRequest(Request.Method.GET, url, null, payResponseListener, errorListener)
        // Tagging the request with this activity lets onDestroy cancel it through cancelAll(this).
        jsonObjectRequest.tag = this
        queue.add(jsonObjectRequest)
    }

    /**
     * optInt returns 0 for a missing or non-numeric state, so such a response is handled as a
     * server error. Otherwise the pay parameters are read from data.obj, and result_code must
     * equal "SUCCESS" exactly, case included, before startWxPay runs.
     */
    private val payResponseListener = Response.Listener<JSONObject> { response ->
        if (response.optInt("state") == 0) {
            val fl = findViewById<FrameLayout>(R.id.fl_dialog)
            fl.visibility = View.INVISIBLE
            ToastUtils.showToast("服务端异常" + response.optString("msg"))
        } else {
            val data = response.optJSONObject("data")
            val obj = data.optJSONObject("obj")
            if (null == obj) {
                ToastUtils.showToast("获取支付参数失败")
                return@Listener
            }
            val resultCode = obj.optString("result_code")
            if ("SUCCESS" == resultCode) {
                startWxPay(obj)
            } else {
                ToastUtils.showToast("获取支付参数失败")
                return@Listener
            }
        }
    }
    /**
     * Network or parse failures end here: the message is shown as a toast and the overlay is
     * hidden so the user can try again.
     */
    private val errorListener = Response.ErrorListener { error ->
        ToastUtils.showToast("errorListener" + error.message)
        findViewById<FrameLayout>(R.id.fl_dialog).visibility = View.INVISIBLE
    }

    /**
     * Hides the overlay whenever the activity leaves the foreground, which includes switching to
     * WeChat to pay.
     */
    override fun onPause() {
        super.onPause()
        if (findViewById<FrameLayout>(
                R.id.fl_dialog
            ).visibility == View.VISIBLE
        ) {
            findViewById<FrameLayout>(R.id.fl_dialog).visibility = View.INVISIBLE
        }
    }

    private fun startWxPay(obj: JSONObject) {
        // optString yields "" when outTradeNo is absent, and then the order number from the intent
        // is stored instead.
        val orderid = obj.optString("outTradeNo")
        //存储orderId
        PreferenceUtils.putString("pay_orderid", if (TextUtils.isEmpty(orderid)) orderNo else orderid)
        val req = PayReq()
        req.appId = obj.optString("appid")
        req.partnerId = obj.optString("partnerid")
        req.prepayId = obj.optString("prepayid")
        req.nonceStr = obj.optString("noncestr")
        req.timeStamp = obj.optString("timestamp")
        req.packageValue = obj.optString("package")
        // Unlike the optString fields above, getString throws a JSONException if sign is missing.
        req.sign = obj.getString("sign")
        Logger.d(req)
        // sendReq returns whether the request was handed to WeChat; the payment outcome arrives
        // later through the subscribers below.
        val result = api.sendReq(req)
        Logger.d("result$result")
    }

    //微信支付成功
    @Subscriber(tag = "pay_success_wx")
    fun paySuccess(event: PayEvent) {
        // The overlay stays visible for one second. Then the program id is posted with tag
        // pay_success, a success toast is shown and the page closes.
        PreferenceUtils.remove2("pay_orderid")
        findViewById<FrameLayout>(R.id.fl_dialog).visibility = View.VISIBLE
        val fl = findViewById<FrameLayout>(R.id.fl_dialog)
        fl.postDelayed({
            EventBus.getDefault().post(programId, "pay_success")
            ToastHelper.showPaySuccess()
            finish()
        }, 1000)
    }

    //微信支付取消
    @Subscriber(tag = "pay_cancel")
    fun payCancel(event: PayEvent) {
        // Clears the saved order id and hides the overlay, leaving the page open for another
        // attempt.
        PreferenceUtils.remove2("pay_orderid")
        findViewById<FrameLayout>(R.id.fl_dialog).visibility = View.INVISIBLE
        ToastHelper.showPayCancelled()
    }

    @Subscriber(tag = "pay_fail")
    fun payFail(event: PayEvent) {
        // Does the same cleanup as payCancel, but shows a plain failure toast.
        PreferenceUtils.remove2("pay_orderid")
        findViewById<FrameLayout>(R.id.fl_dialog).visibility = View.INVISIBLE
        ToastUtils.showToast("支付失败")
    }

    override fun onDestroy() {
        super.onDestroy()
        //解注册EventBus
        EventBus.getDefault().unregister(this)
        // Cancels any pay request still queued under this activity's tag so its listeners do not
        // run after the activity is destroyed.
        queue.cancelAll(this)
    }
}
