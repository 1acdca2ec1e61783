/*
 * Shows the app's "my" page: a login or profile header, coin and wallet balances, a banner ad and
 * a set of entries that open other screens. initView sets every clickable view to call onClick,
 * registers with EventBus and builds the header from the stored account JSON. The login, logout
 * and bind events run that header logic again. refresh runs when the page comes to the top, or on
 * a later resume while it is visible; it reloads the banner and, only when logged in, the coin and
 * wallet figures. Tapping the head picks and crops one image, which uploadAvatar posts and then
 * writes back into the stored account.
 */
package com.welnetro.wiki.fragment

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.support.v4.app.ActivityOptionsCompat
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.android.volley.RequestQueue
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.welnetro.base.base.BaseFragment
import com.welnetro.base.bean.RankUserInfo
import com.welnetro.base.service.EventTracker
import com.welnetro.base.service.RankService
import com.welnetro.base.util.CommonTool
import com.welnetro.base.util.Logger
import com.welnetro.base.util.MatchWidth
import com.welnetro.base.util.PreferenceUtils
import com.welnetro.base.util.ToastUtils
import com.welnetro.base.util.VolleyUtils
import de.hdodenhof.circleimageview.CircleImageView
import com.welnetro.base.view.NumberTypeFaceTextView
import com.welnetro.base.view.ProgressDialog2
import com.welnetro.baike3g.R
import com.welnetro.wiki.AppInitProvider
import com.welnetro.wiki.activity.BaikeCoinActivity
import com.welnetro.wiki.activity.BrowseHistoryActivity
import com.welnetro.wiki.activity.LoginActivity
import com.welnetro.wiki.activity.MessageActivity
import com.welnetro.wiki.activity.MyEntriesActivity
import com.welnetro.wiki.activity.MyNoteListActivity
import com.welnetro.wiki.activity.SettingActivity
import com.welnetro.wiki.activity.SignInActivity
import com.welnetro.wiki.activity.TaskActivity
import com.welnetro.detectimage.bean.User
import com.welnetro.wiki.bean.WXUser
import com.welnetro.wiki.util.ApiRequests
import com.welnetro.wiki.util.GlideImageLoader
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.imagepicker.view.CropImageView
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import okhttp3.Call
import org.json.JSONException
import org.json.JSONObject
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import java.io.File
import java.util.ArrayList
import java.util.HashMap

/**
 * 我的页面
 */
class MyFragment : BaseFragment(), View.OnClickListener {
    // Views bound by the older MyFragment_ViewBinding; this class finds its views itself.
    @JvmField var flTitle: FrameLayout? = null
    @JvmField var tvLogin: TextView? = null
    @JvmField var tvRegister: TextView? = null
    @JvmField var llNoLogin: RelativeLayout? = null
    @JvmField var tvNick: TextView? = null
    @JvmField var llLogin: LinearLayout? = null
    @JvmField var tvUpdate: TextView? = null
    @JvmField var tvAdd: TextView? = null
    @JvmField var tvPraise: TextView? = null
    @JvmField var tvSetting: TextView? = null
    @JvmField var tvEntry: TextView? = null
    @JvmField var tvCollection: TextView? = null
    @JvmField var tvHistory: TextView? = null
    @JvmField var ivHead: CircleImageView? = null
    @JvmField var tvFeedback: TextView? = null
    @JvmField var llEntris: LinearLayout? = null
    @JvmField var llCollection: LinearLayout? = null
    @JvmField var llHistory: LinearLayout? = null
    /**
     * Shared Volley queue; here it is used only to cancel requests tagged with this fragment when
     * the view is destroyed.
     */
    private val requestManager: RequestQueue = VolleyUtils.getRequestQueue()
    private var loadingDialog: ProgressDialog2? = null
    private var imagePath: String? = null
    /**
     * Lets onResume skip its refresh on the very first resume, so only later resumes reload data.
     */
    private var firstResume = true
    private val gson = Gson()
    /**
     * Looked up by route path and cast, so the route must resolve to a RankService; it supplies
     * the wallet figures in refresh.
     */
    private val rankService =
            ARouter.getInstance().build("/rank/RankService").navigation() as RankService

    /**
     * Loads the banner config and shows the image in ll_ad; it runs straight from refresh or is
     * posted to handler when the scroll view has no width yet.
     */
    private val adRunnable = Runnable {
        // The callback can arrive after the view is gone, so every step re-checks view before
        // touching findCachedView.
        ApiRequests.loadBannerConfig(this) { imgUrl: String, jumpUrl: String, flag: Boolean ->
            if (view == null) {
                return@loadBannerConfig
            }
            val ivAd = findCachedView(R.id.iv_ad) as ImageView
            // The tag holds the URL of the image now on screen, so the same banner is not
            // downloaded again on each refresh.
            if (ivAd.tag == imgUrl) {
                return@loadBannerConfig
            }
            val scrollView = findCachedView(R.id.scroll_view) as ScrollView
            // A zero width means the scroll view is not laid out, and the image could not be sized
            // to it; that round is skipped and the next refresh tries again.
            if (scrollView.width == 0) {
                return@loadBannerConfig
            }
            // Width is fixed to the scroll view and the height is Integer.MIN_VALUE, which Glide 3
            // reads as the original size; MatchWidth is then applied with the context.
            Glide.with(this)
                    .load(imgUrl)
                    .asBitmap()
                    .override(scrollView.width, Integer.MIN_VALUE)
                    .transform(MatchWidth(context))
                    .into(object : com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                        override fun onResourceReady(bitmap: Bitmap, glideAnimation: com.bumptech.glide.request.animation.GlideAnimation<in Bitmap>?) {
                            // Glide delivers the bitmap asynchronously, so the fragment's view may
                            // already be destroyed here.
                            if (this@MyFragment.view == null) return
                            (findCachedView(R.id.iv_ad) as ImageView).tag = imgUrl
                            (findCachedView(R.id.iv_ad) as ImageView).setImageBitmap(bitmap)
                            (findCachedView(R.id.ll_ad) as LinearLayout).visibility = View.VISIBLE
                            // With an empty jump URL the banner shows but has no click handler;
                            // any listener from an earlier banner is removed.
                            if (TextUtils.isEmpty(jumpUrl)) {
                                (findCachedView(R.id.ll_ad) as LinearLayout).setOnClickListener(null)
                            } else {
                                (findCachedView(R.id.ll_ad) as LinearLayout).setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(view: View?) {
                                        EventTracker.sendEvent("event_I_ad")
                                        ARouter.getInstance().build("/app/AdDetailActivity")
                                                .withString("url", jumpUrl).navigation()
                                    }
                                })
                            }
                            (findCachedView(R.id.tv_ad) as TextView).visibility = if (!flag) View.INVISIBLE else View.VISIBLE
                        }

                        override fun onLoadFailed(e: Exception?, drawable: Drawable?) {
                            // Clearing the tag on failure makes the next refresh try the same URL
                            // again instead of skipping it as already shown.
                            if (this@MyFragment.view == null) return
                            (findCachedView(R.id.iv_ad) as ImageView).tag = null
                            (findCachedView(R.id.ll_ad) as LinearLayout).visibility = View.GONE
                        }
                    })
        }
    }
    /**
     * Created on first use with the looper of the calling thread, here the main thread, since
     * refresh and onDestroyView run there.
     */
    private val handler by lazy { Handler() }

    override fun getLayoutId(): Int {
        return R.layout.fragment_my
    }

    /**
     * The scroll view is the view BaseFragment uses for system-window fitting.
     */
    override fun getFitsSystemView(): View? {
        return scrollView
    }

    override fun initView(savedInstanceState: Bundle?) {
        configureImagePicker()
        loadingDialog = ProgressDialog2.createProgressDialog(activity)
        // The asset font is loaded on each initView and given to both number views, coin and
        // wallet.
        val typeface = Typeface.createFromAsset(resources.assets, "DIN1451.ttf")
        (findCachedView(R.id.tv_baike_coin) as NumberTypeFaceTextView).typeface = typeface
        (findCachedView(R.id.tv_baike_wallet) as NumberTypeFaceTextView).typeface = typeface
        (findCachedView(R.id.ll_baike_coin) as LinearLayout).setOnClickListener(this)
        (findCachedView(R.id.cl_not_login) as ConstraintLayout).setOnClickListener(this)
        (findCachedView(R.id.tv_my_subscription) as TextView).setOnClickListener(this)
        (findCachedView(R.id.tv_column_subscription) as TextView).setOnClickListener(this)
        (findCachedView(R.id.iv_message) as ImageView).setOnClickListener(this)
        (findCachedView(R.id.tv_order_center) as TextView).setOnClickListener(this)
        (findCachedView(R.id.tv_my_note) as TextView).setOnClickListener(this)
        (findCachedView(R.id.iv_settings) as ImageView).setOnClickListener(this)
        (findCachedView(R.id.iv_head) as CircleImageView).setOnClickListener(this)
        (findCachedView(R.id.tv_history) as TextView).setOnClickListener(this)
        (findCachedView(R.id.tv_collection) as TextView).setOnClickListener(this)
        (findCachedView(R.id.tv_entries) as TextView).setOnClickListener(this)
        (findCachedView(R.id.cv_sign_in) as TextView).setOnClickListener(this)
        (findCachedView(R.id.tv_bind_wx) as TextView).setOnClickListener(this)
        (findCachedView(R.id.tv_task) as TextView).setOnClickListener(this)
        // Registering here is what makes the baike_coin, bind_success, login_success and
        // logout_success subscribers below receive posts.
        EventBus.getDefault().register(this)
        // Sets the first header state from stored preferences before any network data arrives.
        updateLoginState()
    }

    override fun applyFitsSystemWindows(top: Boolean) {
        super.applyFitsSystemWindows(top)
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR needs API 23, so older devices keep their status bar as
        // it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = activity?.window?.decorView ?: return
            val flags = decorView.systemUiVisibility
            // With top true, dark status-bar icons are turned on; otherwise only that one bit is
            // cleared, and the other visibility flags stay as they were.
            decorView.systemUiVisibility = if (top) {
                flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
        }
        // Coming to the top is one of the two triggers for refresh; the other is onResume.
        if (top) {
            refresh()
        }
    }

    override fun onResume() {
        super.onResume()
        if (firstResume) {
            firstResume = false
        } else if (isVisible) {
            refresh()
        }
    }

    private fun refresh() {
        // The !! assumes the view exists; callers reach refresh only while the fragment's layout
        // is present.
        if (scrollView!!.width > 0) {
            adRunnable.run()
        } else {
            // Posting defers the banner to a later main-loop turn, which may come after layout;
            // the width check inside the callback still guards it.
            handler.post(adRunnable)
        }
        // A logged-out user gets only the banner; the coin and wallet requests need a login.
        if (!AppInitProvider.loggedIn) {
            return
        }
        ApiRequests.fetchCreditBalance(this, { responseString: String ->
            (findCachedView(R.id.tv_baike_coin) as NumberTypeFaceTextView).text = responseString
            // Posting on the baike_coin tag also reaches baikeCoin in this fragment, which sets
            // the same text again, and any other subscriber to that tag.
            EventBus.getDefault().post(responseString, "baike_coin")
        })
        // A new WalletClickListener is set each time, so a tap on the wallet always carries the
        // RankUserInfo from the latest load.
        rankService.loadQuizWallet(this) { userInfo, totalAccount ->
            (findCachedView(R.id.cl_baike_wallet) as ConstraintLayout).setOnClickListener(WalletClickListener(userInfo))
            (findCachedView(R.id.tv_baike_wallet) as NumberTypeFaceTextView).text = totalAccount
        }
    }

    /**
     * Lets other screens push a new coin count into this page through EventBus.
     */
    @Subscriber(tag = "baike_coin")
    private fun baikeCoin(count: String) {
        (findCachedView(R.id.tv_baike_coin) as NumberTypeFaceTextView).text = count
    }

    /**
     * Looked up through the view cache; it is null once the view is gone, and it gives the width
     * that the banner depends on.
     */
    val scrollView: ScrollView?
        get() = findCachedView(R.id.scroll_view) as ScrollView?

    private fun updateLoginState() {
        // USER_INFO_KEY holds the account as User JSON; an empty value is treated as logged out.
        val accountInfo = PreferenceUtils.getString2("USER_INFO_KEY")
        //未登录
        if (TextUtils.isEmpty(accountInfo)) {
            (findCachedView(R.id.ll_bind_wx) as LinearLayout).visibility = View.VISIBLE
            (findCachedView(R.id.cl_not_login) as ConstraintLayout).visibility = View.VISIBLE
            (findCachedView(R.id.cl_login) as ConstraintLayout).visibility = View.GONE
        } else {//已登录
            (findCachedView(R.id.ll_bind_wx) as LinearLayout).visibility = View.GONE
            // The bind row is hidden at first and shown again only if the async check reports no
            // binding, so a bound user never sees it flash.
            ApiRequests.checkWeixinBound(this) { success ->
                if (!success) {
                    (findCachedView(R.id.ll_bind_wx) as LinearLayout).visibility = View.VISIBLE
                }
            }
            val user = gson.fromJson(accountInfo, User::class.java)
            // A stored account with no nickname still shows the not-logged-in panel.
            if (user == null || TextUtils.isEmpty(user.userNick)) {
                //没有账号信息或者没有昵称
                (findCachedView(R.id.cl_not_login) as ConstraintLayout).visibility = View.VISIBLE
                (findCachedView(R.id.cl_login) as ConstraintLayout).visibility = View.GONE
            } else {
                //有账号信息
                (findCachedView(R.id.cl_not_login) as ConstraintLayout).visibility = View.GONE
                (findCachedView(R.id.cl_login) as ConstraintLayout).visibility = View.VISIBLE
                (findCachedView(R.id.tv_nick) as TextView).text = user.userNick
                //账号信息中没有头像，取微信的头像
                if (TextUtils.isEmpty(user.smallPortrait)) {
                    // With no portrait on the account, the stored WX user JSON is read, and its
                    // headimgurl is used if present.
                    val wxInfo = PreferenceUtils.getString2("weixin_userinfo")
                    if (!TextUtils.isEmpty(wxInfo)) {
                        val info = gson.fromJson(wxInfo, WXUser::class.java)
                        if (!TextUtils.isEmpty(info.headimgurl)) {
                            Glide.with(activity)
                                    .load(info.headimgurl)
                                    .placeholder(com.welnetro.fm.R.drawable.icon_head)
                                    .error(com.welnetro.fm.R.drawable.icon_head)
                                    .dontAnimate()
                                    .into(findCachedView(R.id.iv_head) as CircleImageView)
                        }
                    }
                } else {
                    // Asks for the "_s" size. "a_50.jpg" becomes "a_s.jpg" and "a_180.jpg" becomes
                    // "a_s.jpg"; otherwise "_s" goes before the first dot, so "pic.jpg" becomes
                    // "pic_s.jpg".
                    var headUrl = user.smallPortrait
                    // The one fixed default portrait address is loaded unchanged.
                    if (headUrl == "http://img.wiki.example/sns/images/tou.gif") {
                        // the default portrait is loaded unchanged
                    } else if (user.smallPortrait!!.contains("_50")) {
                        headUrl = user.smallPortrait!!.replace("_50", "_s")
                    } else if (user.smallPortrait!!.contains("_180")) {
                        headUrl = user.smallPortrait!!.replace("_180", "_s")
                    } else {
                        val index = user.smallPortrait!!.indexOf(".")
                        headUrl = (user.smallPortrait!!.substring(0, index)
                                + "_s"
                                + user.smallPortrait!!.substring(index))
                    }
                    // icon_head from the fm module's resources is the placeholder and the error
                    // image; dontAnimate avoids a crossfade on CircleImageView.
                    Glide.with(activity).load(headUrl).placeholder(com.welnetro.fm.R.drawable.icon_head).error(com.welnetro.fm.R.drawable.icon_head).dontAnimate().into(findCachedView(R.id.iv_head) as CircleImageView)
                }
            }
        }
    }

    /**
     * Sets up the shared ImagePicker instance for one photo, camera allowed, cropped with a
     * rectangle of 800 by 800 focus and saved at 1000 by 1000.
     */
    private fun configureImagePicker() {
        val imagePicker = ImagePicker.getInstance()
        imagePicker.setImageLoader(GlideImageLoader())
        imagePicker.setMultiMode(false)
        imagePicker.setShowCamera(true)
        imagePicker.setCrop(true)
        imagePicker.setSaveRectangle(true)
        imagePicker.setStyle(CropImageView.Style.RECTANGLE)
        imagePicker.setFocusWidth(800)
        imagePicker.setFocusHeight(800)
        imagePicker.setOutPutX(1000)
        imagePicker.setOutPutY(1000)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 1004 together with request code 1006 is handled; 1006 is the code
        // onClick passes when the head opens ImageGridActivity.
        if (resultCode == 1004) {
            if (data != null && requestCode == 1006) {
                val images = data.getSerializableExtra("extra_result_items") as ArrayList<ImageItem>
                // With single mode set in configureImagePicker, only the first picked item is
                // used.
                if (images.size > 0) {
                    imagePath = images[0].path
                    uploadAvatar()
                }
            }
        }
    }

    /**
     * Posts imagePath as the new avatar and, on status 1, shows the new head and saves its URL
     * into the stored account.
     */
    private fun uploadAvatar() {
        // Both early exits return before the dialog is shown, so they need no dismiss.
        if (!CommonTool.isNetworkAvailable()) {
            ToastUtils.showToastResId(R.string.check_network)
            return
        }
        if (TextUtils.isEmpty(imagePath)) {
            ToastUtils.showToast("选择头像路径无效，请重试")
            return
        }
        loadingDialog!!.show()
        // The sign is the MD5 of the request URL with id, mobileType, sourceId and user_iden in
        // this order, plus privateKey; these values must match the ones put in params below.
        val sign = CommonTool.md5(StringBuffer("http://api.wiki.example/mobile/editUserIcon.do")
                .append("?id=")
                .append(CommonTool.getDeviceId())
                .append("&mobileType=android")
                .append("&sourceId=1280")
                .append("&user_iden=")
                .append(AppInitProvider.userIden)
                .append("&")
                .append("privateKey=PRIVATE_KEY_PLACEHOLDER").toString())
        val params = HashMap<String, String>()
        params.put("id", CommonTool.getDeviceId())
        params.put("mobileType", "android")
        params.put("sourceId", "1280")
        params.put("user_iden", AppInitProvider.userIden)
        params.put("sign", sign)
        // The file is sent as the multipart part user_pic_data, and the path is used as its file
        // name.
        val file = File(imagePath!!)
        val postFormBuilder = OkHttpUtils.post()
                .addFile("user_pic_data", imagePath, file)
                .url("http://api.wiki.example/mobile/editUserIcon.do")
                .params(params).build()
        postFormBuilder.execute(object : StringCallback() {
            override fun onError(call: Call, e: Exception, id: Int) {
                ToastUtils.showToast("修改头像失败，请稍后再试")
                // Every path of the callback dismisses the loading dialog; onResponse does so
                // first, before parsing can throw.
                loadingDialog!!.dismiss()
            }

            override fun onResponse(response: String, id: Int) {
                loadingDialog!!.dismiss()
                Logger.logInfo(pageName, "String ...... $response")
                try {
                    val responseObject = JSONObject(response)
                    val status = responseObject.optInt("status")
                    // msg is shown whatever the status, so the server's failure text also reaches
                    // the user.
                    ToastUtils.showToast(responseObject.optString("msg"))
                    if (status == 1) {
                        val value = responseObject.optString("value")
                        // Unlike the head logic in updateLoginState, only "_50" is rewritten here;
                        // otherwise "_s" goes before the first dot, so "v.png" becomes "v_s.png".
                        val headUrl = if (value.contains("_50")) {
                            value.replace("_50", "_s")
                        } else {
                            val index = value.indexOf(".")
                            value.substring(0, index) + "_s" + value.substring(index)
                        }
                        Logger.logInfo(pageName, "value ...... $headUrl")
                        // The upload may finish after the page is gone, so the image is loaded
                        // only while both activity and view exist.
                        if (activity != null && view != null) {
                            Glide.with(activity).load(headUrl).placeholder(com.welnetro.fm.R.drawable.icon_head).error(com.welnetro.fm.R.drawable.icon_head).dontAnimate().into(findCachedView(R.id.iv_head) as CircleImageView)
                        }
                        // Writing the new URL back into USER_INFO_KEY makes later updateLoginState
                        // calls show the new avatar.
                        val accountStr = PreferenceUtils.getString2("USER_INFO_KEY")
                        if (!TextUtils.isEmpty(accountStr)) {
                            val user = Gson().fromJson(accountStr, User::class.java)
                            user.smallPortrait = headUrl
                            PreferenceUtils.putString("USER_INFO_KEY", Gson().toJson(user))
                        }
                    }
                } catch (e: JSONException) {
                    // The dialog is already dismissed at this point, so only the toast is needed.
                    ToastUtils.showToast("修改头像失败，请稍后再试")
                }
            }
        })
    }

    override fun onClick(view: View?) {
        if (view == null) return
        val atyNullable = activity
        if (atyNullable == null) return
        // Scales up from the tapped view's centre starting at zero size; only the ARouter
        // navigations use this animation.
        val compat = ActivityOptionsCompat.makeScaleUpAnimation(view, view.width / 2, view.height / 2, 0, 0)
        // Branches compare the clicked view with cached instances, which works because
        // findCachedView returns the same object for an id.
        if (view == findCachedView(R.id.cl_not_login)) {//登录
            EventTracker.sendEvent("event_I_login")
            atyNullable.startActivity(Intent(atyNullable, LoginActivity::class.java))
        } else if (view == findCachedView(R.id.ll_baike_coin)) { //百科币
            EventTracker.sendEvent("event_I_bkb")
            atyNullable.startActivity(Intent(atyNullable, BaikeCoinActivity::class.java))
        } else if (view == findCachedView(R.id.tv_bind_wx)) {//绑定微信
            // Most entries need a login and send the user to LoginActivity without logging an
            // event; tapping collection, history, task, settings, head, sign-in and coin needs no
            // login.
            if (!AppInitProvider.loggedIn) {
                atyNullable.startActivity(Intent(atyNullable, LoginActivity::class.java))
                return
            }
            EventTracker.sendEvent("event_I_weixin")
            if (!CommonTool.isNetworkAvailable()) {
                ToastUtils.showToastResId(R.string.check_network)
                return
            }
            // The checks run in order: network, then app installed, then API level, and each one
            // stops with its own toast.
            val iwxApi = WXAPIFactory.createWXAPI(atyNullable, "WX_APP_ID_PLACEHOLDER", true)
            if (!iwxApi.isWXAppInstalled) {
                ToastUtils.showToast("请先安装微信应用")
                return
            }
            if (iwxApi.wxAppSupportAPI < com.tencent.mm.opensdk.constants.Build.MIN_SDK_INT) {
                ToastUtils.showToast("微信版本过低，请先更新微信应用")
                return
            }
            // The auth result comes back outside this class; the state value baike_wx_bind marks
            // this request as a bind.
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "baike_wx_bind"
            iwxApi.sendReq(req)
        } else if (view == findCachedView(R.id.tv_my_subscription)) {//我的订阅
            if (!AppInitProvider.loggedIn) {
                atyNullable.startActivity(Intent(atyNullable, LoginActivity::class.java))
                return
            }
            EventTracker.sendEvent("event_I_fm")
            ARouter.getInstance().build("/FM/MySubscriptionActivity").withOptionsCompat(compat).navigation()
        } else if (view == findCachedView(R.id.tv_column_subscription)) {//专栏订阅列表
            // The event here is sent before the login check, so logged-out taps are counted too.
            EventTracker.sendEvent("event_I_lore_subscrible")
            if (!AppInitProvider.loggedIn) {
                atyNullable.startActivity(Intent(atyNullable, LoginActivity::class.java))
            } else {
                ARouter.getInstance().build("/Lore/SubscribeListActivity").withOptionsCompat(compat).navigation()
            }
        } else if (view == findCachedView(R.id.iv_message)) {//消息
            if (!AppInitProvider.loggedIn) {
                atyNullable.startActivity(Intent(atyNullable, LoginActivity::class.java))
                return
            }
            EventTracker.sendEvent("event_I_messager")
            atyNullable.startActivity(Intent(atyNullable, MessageActivity::class.java))
        } else if (view == findCachedView(R.id.tv_order_center)) {//订单中心
            if (!AppInitProvider.loggedIn) {
                atyNullable.startActivity(Intent(atyNullable, LoginActivity::class.java))
                return
            }
            EventTracker.sendEvent("event_I_order")
            ARouter.getInstance().build("/FM/OrderCenterActivity").withOptionsCompat(compat).navigation()
        } else if (view == findCachedView(R.id.tv_entries)) {//我的词条
            if (!AppInitProvider.loggedIn) {
                atyNullable.startActivity(Intent(atyNullable, LoginActivity::class.java))
                return
            }
            EventTracker.sendEvent("event_I_wiki")
            atyNullable.startActivity(Intent(atyNullable, MyEntriesActivity::class.java))
        } else if (view == findCachedView(R.id.tv_collection)) {//我的收藏
            EventTracker.sendEvent("event_I_collect")
            val intent = Intent(atyNullable, BrowseHistoryActivity::class.java)
            // Collection and history open the same activity, told apart by flag 0 or 1.
            intent.putExtra("flag", 0)
            atyNullable.startActivity(intent)
        } else if (view == findCachedView(R.id.tv_history)) {//浏览历史
            EventTracker.sendEvent("event_I_history")
            val intent = Intent(atyNullable, BrowseHistoryActivity::class.java)
            intent.putExtra("flag", 1)
            atyNullable.startActivity(intent)
        } else if (view == findCachedView(R.id.tv_task)) {//任务
            EventTracker.sendEvent("event_I_task")
            atyNullable.startActivity(Intent(atyNullable, TaskActivity::class.java))
        } else if (view == findCachedView(R.id.tv_my_note)) {//我的笔记
            if (!AppInitProvider.loggedIn) {
                atyNullable.startActivity(Intent(atyNullable, LoginActivity::class.java))
                return
            }
            EventTracker.sendEvent("event_I_note")
            atyNullable.startActivity(Intent(atyNullable, MyNoteListActivity::class.java))
        } else if (view == findCachedView(R.id.iv_settings)) {//设置
            EventTracker.sendEvent("event_I_setting")
            atyNullable.startActivity(Intent(atyNullable, SettingActivity::class.java))
        } else if (view == findCachedView(R.id.iv_head)) {
            // The result comes back in onActivityResult with request code 1006.
            startActivityForResult(Intent(atyNullable, ImageGridActivity::class.java), 1006)
        } else if (view == findCachedView(R.id.cv_sign_in)) {//签到
            atyNullable.startActivity(Intent(atyNullable, SignInActivity::class.java))
        }
    }

    /**
     * Holds the RankUserInfo from the latest wallet load and passes it as the parcelable user_info
     * when the wallet is tapped.
     */
    private class WalletClickListener internal constructor(private val info: RankUserInfo) : View.OnClickListener {

        override fun onClick(view: View?) {
            EventTracker.sendEvent("event_I_wallet")
            ARouter.getInstance().build("/rank/RankAccountActivity").withParcelable("user_info", info).navigation()
        }
    }

    /**
     * Bind, login and logout all rebuild the header from preferences; the posted string is not
     * used.
     */
    @Subscriber(tag = "bind_success")
    private fun bindSuccess(token: String) {
        updateLoginState()
    }

    @Subscriber(tag = "login_success")
    private fun loginSuccess(token: String) {
        updateLoginState()
    }

    @Subscriber(tag = "logout_success")
    private fun logoutSuccess(token: String) {
        updateLoginState()
    }

    override fun onDestroyView() {
        // Cancels Volley requests whose tag is this fragment, so their callbacks do not touch a
        // destroyed view.
        requestManager.cancelAll(this)
        // Removes a banner task that refresh posted but that has not yet run.
        handler.removeCallbacks(adRunnable)
        super.onDestroyView()
        // Cleared after the view is gone so that a later view does not reuse stale view objects.
        clearViewCache()
    }

    /**
     * Maps view ids to views for the current view; it is created lazily and emptied in
     * clearViewCache.
     */
    private var viewCache12: MutableMap<Int, View>? = null

    override fun findCachedView(id: Int): View? {
        if (viewCache12 == null)
            viewCache12 = HashMap()
        var view = viewCache12!![id]
        if (view == null) {
            // With no view, null is returned and nothing is cached; a null findViewById result is
            // stored but read back as a miss, so it is looked up again next time.
            val rootView = getView() ?: return null
            val findView = rootView.findViewById<View>(id)
            viewCache12!![id] = findView
            view = findView
        }
        return view
    }

    override fun clearViewCache() {
        viewCache12?.clear()
    }

    companion object
}
