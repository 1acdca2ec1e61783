/*
 * Shows the settings screen, sends each row's tap through the shared onClick dispatcher, and saves
 * two switches to preferences. Logout first checks the phone-state permission, then shows a
 * confirm dialog, then sends a Volley GET. On success, successListener clears push state, the
 * AppInitProvider user fields and the stored user info, posts logout_success on EventBus and
 * finishes. The update check needs the storage permission first. onRequestPermissionsResult
 * resumes the logout or update flow by matching request codes 1100 and 10. The activity registers
 * on EventBus in onCreate and unregisters in onDestroy, so loginSuccess can refresh the logout
 * button only while the screen is alive.
 */
package com.welnetro.wiki.activity

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.View
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.welnetro.base.base.BaseActivity
import com.welnetro.base.service.EventTracker
import com.welnetro.base.service.PushInterfaceService
import com.welnetro.base.util.Logger
import com.welnetro.base.util.PreferenceUtils
import com.welnetro.base.util.ToastUtils
import com.welnetro.base.util.VolleyUtils
import com.welnetro.base.view.ConfirmDialog
import com.welnetro.base.view.ProgressDialog2
import com.welnetro.baike3g.R
import com.welnetro.detectimage.bean.ChatItemBean
import com.welnetro.wiki.AppInitProvider
import com.welnetro.wiki.net.ApiJsonRequest
import com.welnetro.wiki.util.CacheUtil
import com.welnetro.wiki.util.CommonUtils
import com.welnetro.wiki.util.UpdateChecker

import org.json.JSONObject
import org.litepal.crud.DataSupport
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

/**
 * Description: 设置
 */

class SettingActivity : BaseActivity() {
    /**
     * Read once when the activity is constructed; requestLogout adds its request here tagged with
     * TAG.
     */
    private var requestQueue: RequestQueue? = VolleyUtils.getRequestQueue()

    /**
     * Created on first use; requestLogout shows it and both successListener and errorListener
     * dismiss it, so it closes whichever way the request ends.
     */
    private val pd by lazy { ProgressDialog2.createProgressDialog(this) }

    /**
     * Looked up by router path on first access and cast to the push service; both the push switch
     * and logout success use this one instance.
     */
    private val pushInterfaceService by lazy {
        ARouter.getInstance()
                .build("/base/PushInterfaceService")
                .navigation() as PushInterfaceService
    }

    /**
     * Built once on first show; both the granted-permission branch of onClick and the code 1100
     * grant in onRequestPermissionsResult open it, and confirming starts requestLogout.
     */
    private val dialog by lazy {
        ConfirmDialog(this, "确定要退出当前账号吗?", "确定", "取消").apply {
            setCancelable(true)
            setOkListener(object : ConfirmDialog.OkListener {
                override fun onOkClick() {
                    requestLogout()

                }
            })
        }
    }

    private val cacheDialog by lazy {
        ConfirmDialog(this, "确定要清除本地缓存吗?", "确定", "取消").apply {
            setCancelable(true)
            setOkListener(object : ConfirmDialog.OkListener {
                override fun onOkClick() {
                    // Wipes every stored ChatItemBean row as well as the file cache, then writes
                    // "0k" directly instead of measuring the cache again.
                    DataSupport.deleteAll(ChatItemBean::class.java)
                    CacheUtil.clearCache(this@SettingActivity)
                    val cacheSize = this@SettingActivity.findViewById(R.id.tv_cache_size) as TextView
                    cacheSize.text = "0k"
                }
            })

        }
    }

    private val successListener = object : Response.Listener<JSONObject> {
        override fun onResponse(response: JSONObject?) {
            pd.dismiss()

            // A null body or any status other than 1 only dismisses the progress dialog, so the
            // user stays logged in with no message shown.
            if (response == null || response.optInt("status") != 1)
                return

            //清除推送服务的别名
            pushInterfaceService.clearNotifications(this@SettingActivity)
            pushInterfaceService.setAlias(this@SettingActivity, "", null)

            // The in-memory user fields are reset before the saved USER_INFO_KEY entry is removed,
            // so any later read of AppInitProvider sees a logged-out user.
            AppInitProvider.userIdentity = ""
            AppInitProvider.userId = ""
            AppInitProvider.userNickname = ""
            AppInitProvider.userPortrait = ""
            AppInitProvider.loggedIn = false
            PreferenceUtils.remove("USER_INFO_KEY")

            // The stored weixin_userinfo entry is removed only when it holds a non-empty value.
            if (!TextUtils.isEmpty(PreferenceUtils.getString("weixin_userinfo"))) {
                PreferenceUtils.remove("weixin_userinfo")
            }


            // Posts an empty payload under the logout_success tag for other subscribers, then
            // closes this screen.
            EventBus.getDefault().post("", "logout_success")
            finish()
        }
    }

    /**
     * Any Volley failure dismisses the progress dialog and shows a server-error toast, leaving
     * every login field unchanged.
     */
    private val errorListener = object : Response.ErrorListener {
        override fun onErrorResponse(error: VolleyError?) {
            pd.dismiss()
            ToastUtils.showToast("服务端异常，稍后再试")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        EventBus.getDefault().register(this)
        updateTitle("设置", true)
        // The logout button is visible only for a logged-in user; loginSuccess repeats this check
        // when a login event arrives.
        if (AppInitProvider.loggedIn) {
            val btnLogout = findViewById(R.id.btn_logout) as TextView
            btnLogout.visibility = View.VISIBLE
        } else {
            val btnLogout = findViewById(R.id.btn_logout) as TextView
            btnLogout.visibility = View.GONE

        }

        (findViewById(R.id.tv_privacy) as TextView).setOnClickListener(this)
        (findViewById(R.id.tv_about) as TextView).setOnClickListener(this)
        (findViewById(R.id.btn_logout) as TextView).setOnClickListener(this)
        (findViewById(R.id.rl_clear_cache) as RelativeLayout).setOnClickListener(this)
        (findViewById(R.id.tv_update) as TextView).setOnClickListener(this)
        (findViewById(R.id.tv_add) as TextView).setOnClickListener(this)
        (findViewById(R.id.tv_praise) as TextView).setOnClickListener(this)
        (findViewById(R.id.tv_feedback) as TextView).setOnClickListener(this)

        (findViewById(R.id.switch_dish) as Switch).isChecked = PreferenceUtils.getBoolean("dish_state", false)
        (findViewById(R.id.switch_dish) as Switch).setOnCheckedChangeListener { buttonView, isChecked ->
            val map = HashMap<String, String>()
            // The tracking event records the new switch position as "on" or "off".
            map["widget_switch"] = if (isChecked) "on" else "off"
            EventTracker.trackEvent("event_fm_round_widget", map)

            // dish_state defaults to false when first read; the new value is saved and also posted
            // under the MainActivity_dish_switch tag so the main screen can react.
            PreferenceUtils.putBoolean("dish_state", isChecked)
            EventBus.getDefault().post(isChecked, "MainActivity_dish_switch")
        }

        (findViewById(R.id.switch_push) as Switch).isChecked = PreferenceUtils.getBoolean("push_state", true)
        (findViewById(R.id.switch_push) as Switch).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // push_state defaults to true; each toggle is saved first, then push is resumed or
                // stopped to match.
                PreferenceUtils.putBoolean("push_state", isChecked)
                if (isChecked) {
                    pushInterfaceService.resumePush(this@SettingActivity)
                } else {
                    pushInterfaceService.stopPush(this@SettingActivity)
                }
            }
        });

        // If measuring the cache throws, the trace is printed and the size label keeps its layout
        // text.
        try {
            val cacheSize = CacheUtil.getCacheSize(this)
            Logger.logInfo(TAG, "size:" + cacheSize)
            val tvCacheSize = findViewById(R.id.tv_cache_size) as TextView
            tvCacheSize.text = cacheSize
        } catch(e: Exception) {
            e.printStackTrace()
        }


    }

    override fun onClick(view: View) {
        super.onClick(view)
        // Each branch looks the view up again and compares it by identity, so the first match wins
        // and an unmatched view does nothing beyond super.onClick.
        if (view == findViewById(R.id.tv_privacy)) {
            startActivity(PolicyActivity::class.java)
        } else if (view == findViewById(R.id.tv_about)) {
            startActivity(AboutusActivity::class.java)
        } else if (view == findViewById(R.id.btn_logout)) {

            // Logout is gated on READ_PHONE_STATE; request code 1100 lets
            // onRequestPermissionsResult show the confirm dialog once the user grants it. Choosing
            // "否" in the rationale dialog just closes it.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED) {

                dialog.show()

            } else {

                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_PHONE_STATE)) {
                    // Show an expanation to the user *asynchronously* -- don't block
                    // this thread waiting for the user's response! After the user
                    // sees the explanation, try again to request the permission.
                    AlertDialog.Builder(this)
                            .setTitle("权限申请")
                            .setMessage("需要读取手机状态的权限，快去开启权限吧")
                            .setPositiveButton("好吧") { dialog, which ->
                                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_PHONE_STATE), 1100)
                            }
                            .setNegativeButton("否", null)
                            .setCancelable(false)
                            .create()
                            .show()

                } else {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(this,
                            arrayOf(Manifest.permission.READ_PHONE_STATE), 1100)
                }

            }


        } else if (view == findViewById(R.id.rl_clear_cache)) {
            cacheDialog.show()


        } else if (view == findViewById(R.id.tv_update)) {
            checkUpdate()

        } else if (view == findViewById(R.id.tv_add)) {
            openQqGroup()

        } else if (view == findViewById(R.id.tv_praise)) {
            rateApp()

        } else if (view == findViewById(R.id.tv_feedback)) {
            FeedbackAPI.openFeedbackActivity()

        }

    }

    /**
     * Builds an intent carrying only a market-scheme URI, with no action, and returns true when at
     * least one activity resolves it under MATCH_DEFAULT_ONLY.
     */
    private fun isMarketAvailable(context: Context): Boolean {
        var intent = Intent()
        intent.data = Uri.parse("market://details?id=android.browser")
        val pm = context.packageManager
        val list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        return list.size != 0
    }

    private fun rateApp() {

        // With no market handler, a toast is shown and no launch is attempted.
        if (isMarketAvailable(this) == false) {
            ToastUtils.showToast("手机上暂未安装应用市场...")
            return
        }

        try {

            // Opens the store page for this app's own package; the catch still covers the case
            // where launching fails despite the earlier check.
            val uri = Uri.parse("market://details?id=" + getPackageName())
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            ToastUtils.showToast("Couldn't launch the market !")
        }

    }

    /**
     * Opens a fixed web link with ACTION_VIEW; if no activity can handle it, a toast asks the user
     * to install the app.
     */
    private fun openQqGroup() {
        try {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            val uri = Uri.parse("http://jq.qq.com/?_wv=1027&k=29QVVgW")
            intent.data = uri
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            ToastUtils.showToast("未检测到QQ应用，请先安装")
        }
    }

    private fun checkUpdate() {
        // The update check needs WRITE_EXTERNAL_STORAGE; request code 10 ties the permission
        // answer back to this check in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
            == PackageManager.PERMISSION_GRANTED) {

            val updateChecker = UpdateChecker()
            updateChecker.checkUpdate(this, true)

        } else {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an expanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                AlertDialog.Builder(this)
                        .setTitle("权限申请")
                        .setMessage("禁止存储使用权限会导致下载更新功能失效，去开启权限吧")
                        .setPositiveButton("好吧") { dialog, which ->
                            ActivityCompat.requestPermissions(this,
                                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                10)
                        }
                        .setNegativeButton("否", null)
                        .setCancelable(false)
                        .create()
                        .show()
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),10)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Code 1100 reacts only to a grant, and a denial does nothing. An empty grantResults
        // array, as when the request is interrupted, is skipped by both branches.
        if (requestCode == 1100 && grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            dialog.show()
        } else if ((requestCode == 10) && (grantResults.size != 0)) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                val updateChecker = UpdateChecker()
                updateChecker.checkUpdate(this, true)
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                openAppSettings()
                ToastUtils.showToast("获取读写SD卡权限失败,请手动打开")
            }
        }
    }

    private fun openAppSettings() {
        val settingsIntent: Intent = Intent();
        settingsIntent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS;
        // A package-scheme URI built from this app's package name points the details settings page
        // at this app.
        val uri = Uri.fromParts("package", getPackageName(), null);
        settingsIntent.data = uri;
        startActivity(settingsIntent);
    }


    private fun requestLogout() {
        // The network check runs before pd.show so an offline tap never leaves the progress dialog
        // open.
        if (!isNetworkConnected) {
            ToastUtils.showToastResId(R.string.check_network)
            return
        }

        pd.show()

        // For userId 42 this builds ".../logout.do?userId=42&sourceId=1280&id=<device
        // uuid>&mobileType=android"; values are appended without URL encoding.
        var url = StringBuffer("http://passport.site.example/mobile/logout.do")
        url.append("?userId=").append(AppInitProvider.userId)
         .append("&sourceId=1280")
         .append("&id=").append(CommonUtils.getDeviceUuid())
         .append("&mobileType=").append("android")

        // The shared listeners handle the response, and the tag lets requests be grouped by this
        // activity's TAG.
        val request = ApiJsonRequest(Request.Method.GET, url.toString(), null, successListener, errorListener)
        request.tag = TAG
        requestQueue!!.add(request)
    }

    /**
     * Runs for login_success events while the activity is registered; the payload is ignored and
     * the loggedIn flag is read again.
     */
    @Subscriber(tag = "login_success")
    private fun loginSuccess(json: String) {

        if (AppInitProvider.loggedIn) {
            val btnLogout = findViewById(R.id.btn_logout) as TextView
            btnLogout.visibility = View.VISIBLE
        } else {
            val btnLogout = findViewById(R.id.btn_logout) as TextView
            btnLogout.visibility = View.GONE
        }

    }

    override fun onDestroy() {
        // Unregisters the EventBus registration made in onCreate so the bus stops delivering to a
        // destroyed activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
