/*
 * Shows one shop gift, picked by the gift id in the launching intent, and lets a logged-in user
 * exchange credit for it. onCreate starts loadUserCredit, which fetches the balance when logged in
 * and only then calls requestDetail. showGiftDetail fills the views and sets the button from the
 * shared userCredit field. A click either opens login or sends a signed exchange request, and its
 * listener acts on the returned STATUS. A login result, a purchase result, status "8" and retry
 * all reload through loadUserCredit, and onDestroy cancels requests tagged with this activity.
 */
package com.welnetro.wiki.activity

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.welnetro.base.base.BaseActivity
import com.welnetro.base.service.EventTracker
import com.welnetro.base.util.ActivityUtils
import com.welnetro.base.util.AppUtils
import com.welnetro.base.util.ToastUtils
import com.welnetro.base.util.VolleyUtils
import com.welnetro.base.view.LoadingLayout
import com.welnetro.base.view.ProgressDialog2
import com.welnetro.baike3g.R
import com.welnetro.wiki.AppInitProvider
import com.welnetro.wiki.bean.ShopGoodsDetail
import com.welnetro.wiki.util.ApiRequests
import kotlinx.android.synthetic.main.activity_shop_goods_detail.*
import org.json.JSONException
import org.json.JSONObject

class ShopGoodsDetailActivity : BaseActivity(), Response.Listener<String>,
    Response.ErrorListener,
    LoadingLayout.RetryListener {

    /**
     * Requests added here are tagged with this activity so that onDestroy can cancel them all in
     * one call.
     */
    private val requestQueue: RequestQueue = VolleyUtils.getRequestQueue()
    /**
     * Read once from the launching intent on first use, then reused by both the detail URL and the
     * exchange URL.
     */
    private val giftId by lazy {
        intent.getStringExtra(EXTRA_GIFT_ID)
    }
    /**
     * Built on first show and made non-cancelable, so the user cannot dismiss it while an exchange
     * is pending; both exchange listeners dismiss it.
     */
    private val progressDialog by lazy {
        val dialog = ProgressDialog2.createProgressDialog(this)
        dialog.setCancelable(false)
        dialog
    }
    /**
     * Stays 0 when logged out or when the balance text is not an integer; showGiftDetail compares
     * it with the gift's credit price.
     */
    private var userCredit = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_goods_detail)
        iv_title_left.setOnClickListener(this)
        btn.setOnClickListener(this)
        loading_layout.setOnRetryListener(this)
        // In this file 0 is set before each load, 1 after a full render and 3 on any failure.
        loading_layout.state = 0
        loadUserCredit()
    }

    /**
     * The balance must be known before the detail renders because the button state depends on it,
     * so the detail request waits for the balance callback. If the balance fetch fails, the detail
     * is never requested and the error state shows.
     */
    private fun loadUserCredit() {
        if (AppInitProvider.isLoggedIn) {
            ApiRequests.fetchCreditBalance(this, { score ->
                userCredit = score.toIntOrNull() ?: 0
                requestDetail()
            }, {
                if (ActivityUtils.isActivityDestroyed(this@ShopGoodsDetailActivity)) {
                    return@fetchCreditBalance
                }
                loading_layout.state = 3
            })
        } else {
            requestDetail()
        }
    }

    private fun requestDetail() {
        val request = StringRequest("http://api.shop.example/exchangeGiftsDetail.do?giftId=$giftId", this, this)
        request.tag = this
        requestQueue.add(request)
    }

    override fun onResponse(response: String?) {
        showGiftDetail(response)
    }

    /**
     * Callbacks can arrive after the activity is gone, so it returns before touching any view.
     */
    fun showGiftDetail(response: String?) {
        if (ActivityUtils.isActivityDestroyed(this)) {
            return
        }
        var detail: ShopGoodsDetail? = null
        try {
            // Malformed JSON is caught and leaves detail null, which the check below turns into
            // the error state.
            detail = Gson().fromJson(response, GiftDetailTypeToken().type)
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
        }
        // The detail renders only when STATUS is "1" and GIFTINFO is present.
        if (detail == null || detail.STATUS != "1" || detail.GIFTINFO == null) {
            loading_layout.state = 3
            return
        }
        val giftInfo = detail.GIFTINFO!!
        Glide.with(this).load(giftInfo.gift_pic_url).into(iv)
        tv_name.text = giftInfo.gift_name
        tv_baike_coin.text = giftInfo.gift_credit_exchanged.toString()
        tv_rmb.text = "${giftInfo.gift_price}元"
        // The unit goes after both counts, so 5 exchanged with no unit shows as "5个".
        val giftUnit = giftInfo.gift_unit ?: "个"
        tv_exchanged_num.text = "${giftInfo.gift_exchanged_num}$giftUnit"
        tv_remain_num.text = "${giftInfo.gift_total_num}$giftUnit"
        // Without an intro, the WebView is left unconfigured and empty.
        if (giftInfo.gift_intro != null) {
            val settings = web_view_gift_info.settings
            settings.javaScriptEnabled = true
            settings.useWideViewPort = true
            settings.textZoom = 80
            settings.setSupportZoom(false)
            settings.displayZoomControls = false
            // Long presses are consumed, so no selection or context menu appears on the intro.
            web_view_gift_info.setOnLongClickListener(NoOpLongClickListener)
            // Link taps inside the intro do not navigate anywhere.
            web_view_gift_info.webViewClient = UrlBlockingWebViewClient()
            // The intro fragment is wrapped in a minimal page that declares UTF-8 and a
            // device-width viewport.
            val html = "<html><head>" +
                    "<meta charset=\"UTF-8\">" +
                    "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1,user-scalable=0\">" +
                    "</head><body>" +
                    giftInfo.gift_intro +
                    "</body></html>"
            web_view_gift_info.loadData(html, "text/html; charset=UTF-8", "utf-8")
        }
        // Both branches render the same text; API 24 and newer take the flags overload, and older
        // versions use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv_warm_info.text = Html.fromHtml(
                "<strong>为了保证您所兑换的礼品能够及时送到，请您仔细阅读下列内容：</strong><br/>" +
                        "1.请您填写详细的联系地址：省、市、区、县、村、路（街道号）、单位，注明您的邮编，真实姓名还有联系方式。<br/>" +
                        "详细地址示例：<br/><strong>a.单位地址：</strong><br/>XX省XX市XX区XX路XX号 XX办公楼XX写字楼XX房间<br/>" +
                        "<strong>b.学校地址：(请您一定要注明所在年级和班级)</strong><br/>XX省XX市XX区XX路XX号XX学校 XX年级XX班级<br/>" +
                        "<strong>c.家庭地址：(请您注明所在小区的楼号及门牌号)</strong><br/>XX省XX市XX区XX路XX号XX小区XX楼XX单元XX门牌号" +
                        "<br/>2.由于快递公司所到地区有限，如果您的所在地快递不能到达，请在备注中注明，我们会为您转发EMS。" +
                        "<br/>3.我们会在您成功提交兑换礼品申请后的1个月内（遇法定节假日顺延）寄出礼品。",
                Html.FROM_HTML_MODE_LEGACY
            )
        } else {
            tv_warm_info.text = Html.fromHtml(
                "<strong>为了保证您所兑换的礼品能够及时送到，请您仔细阅读下列内容：</strong><br/>" +
                        "1.请您填写详细的联系地址：省、市、区、县、村、路（街道号）、单位，注明您的邮编，真实姓名还有联系方式。<br/>" +
                        "详细地址示例：<br/><strong>a.单位地址：</strong><br/>XX省XX市XX区XX路XX号 XX办公楼XX写字楼XX房间<br/>" +
                        "<strong>b.学校地址：(请您一定要注明所在年级和班级)</strong><br/>XX省XX市XX区XX路XX号XX学校 XX年级XX班级<br/>" +
                        "<strong>c.家庭地址：(请您注明所在小区的楼号及门牌号)</strong><br/>XX省XX市XX区XX路XX号XX小区XX楼XX单元XX门牌号" +
                        "<br/>2.由于快递公司所到地区有限，如果您的所在地快递不能到达，请在备注中注明，我们会为您转发EMS。" +
                        "<br/>3.我们会在您成功提交兑换礼品申请后的1个月内（遇法定节假日顺延）寄出礼品。"
            )
        }
        // Stock is checked before credit. With credit 80 and a price of 100 the button is
        // disabled. When logged out it stays enabled, so a click leads to login.
        if (AppInitProvider.isLoggedIn) {
            if (giftInfo.gift_total_num == 0) {
                btn.isEnabled = false
                btn.text = "库存不足"
            } else if (userCredit < giftInfo.gift_credit_exchanged) {
                btn.isEnabled = false
                btn.text = "百科币不足"
            } else {
                btn.isEnabled = true
                btn.text = "立即兑换"
            }
        } else {
            btn.isEnabled = true
            btn.text = "请先登录"
        }
        // This state is reached only after every view has been filled.
        loading_layout.state = 1
    }

    /**
     * This handles failure of the detail request only; exchange errors go to
     * exchangeErrorListener.
     */
    override fun onErrorResponse(error: VolleyError) {
        if (ActivityUtils.isActivityDestroyed(this)) {
            return
        }
        loading_layout.state = 3
    }

    /**
     * Retry reruns the whole chain, including the balance fetch.
     */
    override fun onRetry(type: Int) {
        loading_layout.state = 0
        loadUserCredit()
    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (v == btn) {
            if (AppInitProvider.isLoggedIn) {
                EventTracker.sendEvent("event_mall_detail_exchange")
                // The dialog is shown before sending and is dismissed in either exchange listener.
                progressDialog.show()
                submitExchange()
            } else {
                val loginIntent = Intent(this, LoginActivity::class.java)
                // The REQ_LOGIN result is handled in onActivityResult.
                startActivityForResult(loginIntent, REQ_LOGIN)
                overridePendingTransition(R.anim.anim_in_from_right, R.anim.anim_out_to_left)
            }
        }
    }

    /**
     * The signature covers exactly the URL built so far, so sign must be appended last and the
     * earlier parameters must keep their order.
     */
    private fun submitExchange() {
        val urlBuilder = StringBuilder("http://api.shop.example/ajaxexchangedapply.do")
            .append("?").append("giftId=").append(giftId)
            .append("&").append("userIden=").append(AppInitProvider.userIdentity)
        // The request is signed with an MD5 of the URL plus the private key
        val sign = AppUtils.md5(urlBuilder.toString() + "&privateKey=YOUR_PRIVATE_KEY")
        urlBuilder.append("&sign=").append(sign)
        val request = StringRequest(urlBuilder.toString(), exchangeListener, exchangeErrorListener)
        request.tag = this
        requestQueue.add(request)
    }

    private val exchangeListener = Response.Listener<String> { response ->
        if (ActivityUtils.isActivityDestroyed(this@ShopGoodsDetailActivity)) {
            return@Listener
        }
        progressDialog.dismiss()
        val jsonObject: JSONObject
        try {
            jsonObject = JSONObject(response)
        } catch (e: JSONException) {
            ToastUtils.showToast("网络错误")
            return@Listener
        }
        // "1" opens the submit-info screen for this gift. "8" shows a toast and reloads without
        // opening it. Any other status shows the server's MSG, or the default text.
        when (jsonObject.optString("STATUS")) {
            "1" -> {
                val intent = Intent(this@ShopGoodsDetailActivity, ShopSubmitInfoActivity::class.java)
                intent.putExtra(EXTRA_GIFT_ID, giftId)
                startActivityForResult(intent, REQ_SUBMIT_INFO)
                overridePendingTransition(R.anim.anim_in_from_right, R.anim.anim_out_to_left)
            }
            "8" -> {
                ToastUtils.showToast("兑换成功")
                loading_layout.state = 0
                loadUserCredit()
            }
            else -> {
                ToastUtils.showToast(jsonObject.optString("MSG", "网络错误"))
            }
        }
    }

    private val exchangeErrorListener = Response.ErrorListener {
        if (ActivityUtils.isActivityDestroyed(this@ShopGoodsDetailActivity)) {
            return@ErrorListener
        }
        progressDialog.dismiss()
        ToastUtils.showToast("网络错误")
    }

    /**
     * A successful login reloads so that the balance and button reflect the account, while a
     * cancelled login is ignored. From the submit screen, a purchase reloads, a force finish
     * closes this screen, and any other result is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            requestCode == REQ_LOGIN && resultCode == Activity.RESULT_OK -> {
                loading_layout.state = 0
                loadUserCredit()
            }
            requestCode == REQ_SUBMIT_INFO -> when (resultCode) {
                RESULT_PURCHASED -> {
                    loading_layout.state = 0
                    loadUserCredit()
                }
                RESULT_FORCE_FINISH -> {
                    finish()
                }
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Pending requests tagged with this activity are dropped, so their listeners are not
        // invoked.
        requestQueue.cancelAll(this)
    }

    /**
     * Gives Gson the full ShopGoodsDetail type through the TypeToken subclass.
     */
    internal class GiftDetailTypeToken : TypeToken<ShopGoodsDetail>()

    private class UrlBlockingWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return true
        }
    }

    internal object NoOpLongClickListener : View.OnLongClickListener {
        override fun onLongClick(v: View): Boolean {
            return true
        }
    }

    companion object {
        private const val REQ_SUBMIT_INFO = 2
        private const val REQ_LOGIN = 1
        const val EXTRA_GIFT_ID = "gift_id"
        /**
         * This equals RESULT_OK, so any OK result from the submit screen triggers a reload.
         */
        const val RESULT_PURCHASED = Activity.RESULT_OK
        /**
         * -2 differs from both RESULT_OK (-1) and RESULT_CANCELED (0).
         */
        const val RESULT_FORCE_FINISH = -2
    }
}
