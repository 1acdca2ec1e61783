/*
 * Collects a contact-and-address form for a gift redemption, checks it field by field, and posts
 * it with an MD5 signature through the shared Volley queue. On a fresh start the form is prefilled
 * from JSON kept in preferences. On recreation only the province, city and area indices are read
 * back from the bundle. The activity is its own click, response and error listener: submitForm
 * shows the progress dialog and queues the request, and onResponse or onErrorResponse dismisses
 * it. A STATUS of "1" shows the success dialog and stores the entered values for the next visit.
 */
package com.welnetro.wiki.activity

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welnetro.base.base.BaseActivity
import com.welnetro.base.service.EventTracker
import com.welnetro.base.util.ActivityUtils
import com.welnetro.base.util.AppUtils
import com.welnetro.base.util.PreferenceUtils
import com.welnetro.base.util.ToastUtils
import com.welnetro.base.util.VolleyUtils
import com.welnetro.base.view.ProgressDialog2
import com.welnetro.baike3g.R
import com.welnetro.wiki.AppInitProvider
import com.welnetro.wiki.bean.ShopAddressInfo
import com.welnetro.wiki.view.ChooseAreaPopupWindow
import com.welnetro.wiki.view.ExchangeSuccessDialog
import org.json.JSONException
import org.json.JSONObject

class ShopSubmitInfoActivity : BaseActivity(), Response.Listener<String>, Response.ErrorListener {
    /**
     * Must be supplied by the launching intent, because getParams asserts it non-null with !! when
     * the request is built.
     */
    private val giftId by lazy {
        intent.getStringExtra("gift_id")
    }

    private val imm by lazy {
        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    private val dialog by lazy {
        // The dialog callback is the only place here that sets a result and finishes: -2 when
        // isSuccess is true, RESULT_OK otherwise.
        ExchangeSuccessDialog(this) { isSuccess ->
            if (isSuccess) {
                setResult(-2)
            } else {
                setResult(Activity.RESULT_OK)
            }
            finish()
        }
    }

    private val pd: ProgressDialog2 by lazy {
        ProgressDialog2.createProgressDialog(this).apply {
            // Not cancelable, so it stays up until onResponse or onErrorResponse dismisses it.
            setCancelable(false)
        }
    }

    private val chooseAreaPopupWindow by lazy {
        // The popup reports three indices plus a display string. The indices are kept for saving,
        // restoring and preselecting, and the string goes into tv_area, which submitForm later
        // checks.
        ChooseAreaPopupWindow(this) { mProvinceIndex: Int, mCityIndex: Int, mAreaIndex: Int, address: String ->
            province = mProvinceIndex
            city = mCityIndex
            area = mAreaIndex
            val tv = findViewById<TextView>(R.id.tv_area)
            tv.text = address
        }
    }

    private val requestQueue: RequestQueue = VolleyUtils.getRequestQueue()

    /**
     * 省份 默认-1
     */
    private var province = -1

    /**
     * 城市 默认-1
     */
    private var city = -1

    /**
     * 地区 默认-1
     */
    private var area = -1

    /**
     * Gives Gson the concrete target type for the stored JSON.
     */
    class AddressInfoTypeToken : TypeToken<ShopAddressInfo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_submit_info)
        findViewById<ImageView>(R.id.iv_title_left).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_area).setOnClickListener(this)
        findViewById<Button>(R.id.btn_submit).setOnClickListener(this)

        /**
         * After recreation, only the three indices are taken from the bundle written by
         * onSaveInstanceState.
         */
        if (savedInstanceState == null) {
            // With nothing stored, the default is null, and Gson.fromJson returns null for a null
            // string, so the prefill block is skipped.
            val addressInfoJson = PreferenceUtils.getStringOrDefault("shop_address_info_key", null)

            val gson = Gson()
            val shopAddressInfo = gson.fromJson<ShopAddressInfo>(addressInfoJson, AddressInfoTypeToken().type)
            if (shopAddressInfo != null) {
                findViewById<EditText>(R.id.et_name).setText(shopAddressInfo.name)
                findViewById<EditText>(R.id.et_phone_number).setText(shopAddressInfo.phoneNumber)
                findViewById<EditText>(R.id.et_email).setText(shopAddressInfo.email)
                province = shopAddressInfo.province
                city = shopAddressInfo.city
                area = shopAddressInfo.area
                val tv = findViewById<TextView>(R.id.tv_area)
                // Only indices are persisted, so the label is rebuilt from them, which keeps it in
                // step with the popup's data.
                tv.text = ChooseAreaPopupWindow.getAreaText(province, city, area)
                findViewById<EditText>(R.id.et_detail).setText(shopAddressInfo.detail)
                findViewById<EditText>(R.id.et_postcode).setText(shopAddressInfo.postcode)
                findViewById<EditText>(R.id.et_qq).setText(shopAddressInfo.qq)
                findViewById<EditText>(R.id.et_remark).setText(shopAddressInfo.remark)
            }
        } else {
            province = savedInstanceState.getInt("province")
            city = savedInstanceState.getInt("city")
            area = savedInstanceState.getInt("area")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("province", province)
        outState.putInt("city", city)
        outState.putInt("area", area)
    }

    override fun onClick(v: View?) {
        super.onClick(v)

        // Matches the clicked view against freshly looked-up views; iv_title_left has no branch
        // here, so only super.onClick sees it.
        when (v) {
            findViewById<TextView>(R.id.tv_area) -> {
                // Hides the keyboard first so it does not cover the popup anchored at the bottom.
                currentFocus?.let { imm.hideSoftInputFromWindow(it.windowToken, InputMethodManager.HIDE_NOT_ALWAYS) }
                // Preselects the current indices, which are -1 when nothing has been chosen yet.
                chooseAreaPopupWindow.setSelectedArea(province, city, area)
                chooseAreaPopupWindow.showAtLocation(findViewById<LinearLayout>(R.id.ll_parent), Gravity.BOTTOM, 0, 0)
            }
            findViewById<Button>(R.id.btn_submit) -> {
                submitForm()
            }
        }
    }

    private fun submitForm() {

        // Sent on every tap before validation, so rejected attempts are counted too.
        EventTracker.sendEvent("event_mall_information_submit")

        // Checks run in form order and stop at the first failure; an empty field shows its own
        // hint as the message.
        val name = findViewById<EditText>(R.id.et_name).text.toString().trim()
        if (name == "") {
            ToastUtils.showToast(findViewById<EditText>(R.id.et_name).hint.toString())
            return
        }

        val phoneNumber = findViewById<EditText>(R.id.et_phone_number).text.toString().trim()
        if (phoneNumber == "") {
            ToastUtils.showToast(findViewById<EditText>(R.id.et_phone_number).hint.toString())
            return
        } else {
            if (!AppUtils.isValidPhone(phoneNumber)) {
                ToastUtils.showToast("请检查手机号码")
                return
            }
        }

        val email = findViewById<EditText>(R.id.et_email).text.toString().trim()
        if (email == "") {
            ToastUtils.showToast(findViewById<EditText>(R.id.et_email).hint.toString())
            return
        } else {
            if (!AppUtils.isValidEmail(email)) {
                ToastUtils.showToast("请检查邮箱")
                return
            }
        }

        val area = findViewById<TextView>(R.id.tv_area).text.toString().trim()
        // The label still shows its placeholder text until the popup or the prefill replaces it,
        // so an unchanged placeholder means no area was picked.
        if (area == "请选择 >") {
            ToastUtils.showToast("请选择地区")
            return
        }

        val detail = findViewById<EditText>(R.id.et_detail).text.toString().trim()
        if (detail == "") {
            ToastUtils.showToast(findViewById<EditText>(R.id.et_detail).hint.toString())
            return
        }

        val postcode = findViewById<EditText>(R.id.et_postcode).text.toString().trim()
        if (postcode == "") {
            ToastUtils.showToast(findViewById<EditText>(R.id.et_postcode).hint.toString())
            return
        }

        val remark = findViewById<EditText>(R.id.et_remark).text.toString().trim()
        // Remark is required here, unlike qq, which is optional.
        if (remark == "") {
            ToastUtils.showToast("请输入备注")
            return
        }

        // Joined with no separator, e.g. area "X Y" and detail "Room 5" give "X YRoom 5".
        val address = area + detail

        pd.show()
        val mShopExchangeRequest = object : StringRequest(Request.Method.POST, "http://api.giftshop.example/ajaxexchangegiftsubmit.do", this, this) {
            override fun getParams(): Map<String, String> {
                // The signature input is the endpoint plus giftId, userIden, username, telephone,
                // email, address and zip in this order, then the key pair appended, hashed with
                // MD5. Remark and qq are not in it.
                val temp = "http://api.giftshop.example/ajaxexchangegiftsubmit.do" + "?" + "giftId=" + giftId + "&userIden=" + AppInitProvider.userIden +
                        "&username=" + name + "&telephone=" + phoneNumber + "&email=" + email + "&address=" + address +
                        "&zip=" + postcode
                val sign: String = AppUtils.md5(temp + "&" + "privateKey=YOUR_PRIVATE_KEY")
                // LinkedHashMap keeps the parameters in insertion order.
                val params: MutableMap<String, String> = LinkedHashMap()
                params["giftId"] = giftId!!
                params["userIden"] = AppInitProvider.userIden
                params["username"] = name
                params["telephone"] = phoneNumber
                params["email"] = email
                params["address"] = address
                params["zip"] = postcode
                params["sign"] = sign
                params["remarksreason"] = remark
                // 可选参数
                val tem1 = findViewById<EditText>(R.id.et_qq).text.toString().trim()
                // qq is sent only when something was entered.
                if (tem1 != "") {
                    params["qq"] = tem1
                }
                return params
            }
        }
        mShopExchangeRequest.setTag(this)
        requestQueue.add(mShopExchangeRequest)
    }

    override fun onResponse(response: String) {
        // A reply can arrive after the activity is destroyed; touching its views or dialogs then
        // is skipped.
        if (ActivityUtils.isActivityDestroyed(this)) {
            return
        }
        pd.dismiss()

        // A body that is not valid JSON is reported the same way as a network error.
        val jsonObj = try {
            JSONObject(response)
        } catch (e: JSONException) {
            null
        }

        if (jsonObj == null) {
            ToastUtils.showToast("网络错误")
        } else {
            // optString gives "" when STATUS is missing, so any other value falls to the MSG
            // branch. On success the values saved below are read from the views at response time,
            // not from what was submitted.
            if (jsonObj.optString("STATUS") == "1") {
                // 弹出兑换成功弹窗
                dialog.show()

                // 保存填写内容
                PreferenceUtils.putString("shop_address_info_key", Gson().toJson(ShopAddressInfo().also {
                    it.name = findViewById<EditText>(R.id.et_name).text.toString().trim()
                    it.phoneNumber = findViewById<EditText>(R.id.et_phone_number).text.toString().trim()
                    it.email = findViewById<EditText>(R.id.et_email).text.toString().trim()
                    it.province = province
                    it.city = city
                    // This area is the Int field; submitForm's String area is a local there and is
                    // not in scope here.
                    it.area = area
                    it.detail = findViewById<EditText>(R.id.et_detail).text.toString().trim()
                    it.postcode = findViewById<EditText>(R.id.et_postcode).text.toString().trim()
                    it.qq = findViewById<EditText>(R.id.et_qq).text.toString().trim()
                    it.remark = findViewById<EditText>(R.id.et_remark).text.toString().trim()
                }))

            } else {
                // Uses the server's MSG when present, otherwise the generic network-error text.
                ToastUtils.showToast(jsonObj.optString("MSG", "网络错误"))
            }
        }
    }

    /**
     * Any Volley failure, such as a timeout or an HTTP error status, gets the same generic
     * message.
     */
    override fun onErrorResponse(error: VolleyError?) {
        if (ActivityUtils.isActivityDestroyed(this)) {
            return
        }
        pd.dismiss()
        ToastUtils.showToast("网络错误")
    }
}
