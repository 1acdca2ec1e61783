/*
 * Shows a lore article in a WebView with comment, like and share actions. Intent extras are read
 * lazily, while like count and state are copied into fields in initViews. Tapping like runs
 * togglePraise, which checks login and network and sends a Volley GET; responseListener or
 * errorListener then dismisses the progress dialog and updates the icon and count. Like changes
 * are posted on the event bus, and comment-count events are received between initViews and
 * onDestroy.
 */
package com.welnetro.lore.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.support.v4.app.ActivityOptionsCompat
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.webkit.WebSettings
import android.widget.PopupWindow

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.android.volley.Request
import com.android.volley.Response
import com.welnetro.base.base.BaseActivity
import com.welnetro.base.service.EventTracker
import com.welnetro.base.service.ShareService
import com.welnetro.base.service.UserService
import com.welnetro.base.service.share.ShareCallback
import com.welnetro.wiki.net.ApiJsonRequest as ApiJsonObjectRequest
import com.welnetro.base.util.AppUtils
import com.welnetro.base.util.ToastUtils
import com.welnetro.base.util.VolleyUtils
import com.welnetro.base.view.ProgressDialog2
import com.welnetro.lore.R
import com.welnetro.lore.bean.SubscribeEvent
import com.wx.goodview.GoodView
import kotlinx.android.synthetic.main.activity_link.*

import org.json.JSONObject
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

import java.net.URLEncoder

/**
 * Registered under this route path so ARouter can open it by string; callers supply the url, title
 * and counts as extras.
 */
@Route(path = "/Lore/LinkActivity")
class LinkActivity : BaseActivity() {

    private val loginRequestCode = 1002
    /**
     * Seeded from intent extras in initViews; likeState uses 1 for liked and anything else for not
     * liked.
     */
    private var likeCount: Int? = null
    private var likeState: Int? = null
    private var progressDialog: ProgressDialog2? = null

    /**
     * Missing extras fall back to 0 for the comment count and -1 for columnId; string extras stay
     * null.
     */
    private val commentCount by lazy { intent.getIntExtra("comment_count", 0) }
    private val mUrl by lazy { intent.getStringExtra("url") }
    private val mClipboard: ClipboardManager by lazy { getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager }
    private val columnPic by lazy { intent.getStringExtra("column_pic") }
    private val columnName by lazy { intent.getStringExtra("column_name") }
    private val loreTitle by lazy { intent.getStringExtra("lore_title") }
    private val loreContent by lazy { intent.getStringExtra("lore_content") }
    private val columnId by lazy { intent.getIntExtra("column_id", -1) }
    private val loreId by lazy { intent.getStringExtra("lore_id") }
    val queue by lazy { VolleyUtils.getRequestQueue() }
    /**
     * Indexed by share position minus one for tracking; positions 1 to 5 map to indices 0 to 4.
     */
    private val shareChannels = arrayOf("wechatfriend", "wechatcircle", "sina", "qqfriend", "qqzone")

    /**
     * Built on the first tap of the share icon and then reused, so its callback captures this
     * activity for its whole life.
     */
    private val shareWindow: PopupWindow by lazy {
        val shareService = ARouter.getInstance().build("/share/ShareService").navigation() as ShareService
        shareService.createShareWindow(this, 6,
                object : ShareCallback {
                    override fun onPlatformSelected(position: Int) {
                        // Position 0 opens a share card, 1 to 5 share to a channel, 6 only shows a
                        // toast chosen by network state, and 7 copies the detail link; other
                        // values do nothing.
                        when (position) {
                            0 -> ARouter.getInstance().build("/Lore/ShareCardActivity")
                                    .withString("column_img", columnPic)
                                    .withString("column_title", columnName)
                                    .withString("lore_title", loreTitle)
                                    .withString("lore_desc", loreContent)
                                    .withString("link_url", mUrl)
                                    .withInt("column_id", columnId)
                                    .withString("lore_id", loreId)
                                    .withString("type", "lore")
                                    .navigation()
                            in 1..5 -> {
                                // For position 3 the tracked channel is shareChannels[2], and
                                // openShareAction receives 2, so two tracking events fire per
                                // channel share.
                                val map = hashMapOf(
                                        Pair("channel", shareChannels[position - 1])
                                )
                                EventTracker.trackEvent("event_lore_list_share", map)
                                openShareAction(position - 1)
                            }
                            6 -> {
                                if (AppUtils.isNetworkAvailable()) {
                                    ToastUtils.showToast("举报完成")
                                } else {
                                    ToastUtils.showToast("网络异常")
                                }
                            }
                            7 -> {
                                // The copied link is built from columnId and loreId, the same path
                                // openShareAction sends as target_url.
                                val clipData = ClipData.newPlainText("text", "http://app.example/detail/$columnId/$loreId")
                                mClipboard.primaryClip = clipData
                                ToastUtils.showToast("已复制到剪切板")
                            }
                        }
                    }
                },
                true)
    }
    private val userService by lazy { ARouter.getInstance().build("/app/UserService").navigation() as UserService }
    private val goodView: GoodView by lazy { GoodView(this) }

    private fun openShareAction(position: Int) {
        val map = hashMapOf(
                Pair("channel", shareChannels[position])
        )
        EventTracker.trackEvent("event_lore_index_share", map)
        ARouter.getInstance().build("/share/ShareActionActivity")
                .withString("title", loreTitle)
                .withString("content", loreContent)
                .withString("target_url", "http://app.example/detail/$columnId/$loreId")
                .withInt("image_resource", R.drawable.icon)
                .withInt("position", position)
                .navigation()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_link)
        initViews()
    }

    private fun initViews() {
        updateTitle(loreTitle, true)
        EventBus.getDefault().register(this)
        // Counts default to 0 when the extras are absent, so these fields are never null after
        // this point.
        likeCount = intent.getIntExtra("like_count", 0)
        likeState = intent.getIntExtra("like_state", 0)
        progressDialog = ProgressDialog2.createProgressDialog(this)
        web_view.settings.apply {
            javaScriptEnabled = true
            setRenderPriority(WebSettings.RenderPriority.HIGH)
            domStorageEnabled = true
            // Both the WebView database path and app cache go under filesDir plus webCacheDir.
            val dir = this@LinkActivity.filesDir.absolutePath + webCacheDir
            databasePath = dir
            setAppCachePath(dir)
            setAppCacheEnabled(true)
            useWideViewPort = true
            loadWithOverviewMode = true
        }
        // Returning true from the listener marks every long press on this view as handled.
        web_view.setOnLongClickListener(ConsumeLongClickListener)
        // Keeps link navigation inside this WebView instead of handing it to another app.
        web_view.webViewClient = UrlOverrideWebViewClient()
        web_view.loadUrl(mUrl)
        iv_comment.setOnClickListener(this)
        iv_like.setOnClickListener(this)
        iv_share.setOnClickListener(this)
        // Zero counts leave the text views unchanged; responseListener treats empty text as 0.
        if (likeCount != null && likeCount!! > 0) tv_like_count.text = likeCount.toString()
        if (commentCount > 0) tv_comment_count.text = commentCount.toString()
        likeState?.let {
            val icon = if (it == 1) R.drawable.icon_like_focus else R.drawable.icon_like_normal
            iv_like.setImageResource(icon)
        }

    }

    override fun onClick(v: View) {
        super.onClick(v)
        val optionsCompat = ActivityOptionsCompat.makeScaleUpAnimation(v, v.width / 2, v.height / 2, 0, 0)
        when (v) {
            iv_comment -> {
                ARouter.getInstance().build("/Lore/LoreDetailActivity")
                        .withString("lore_id", loreId)
                        .withInt("comment_count", commentCount)
                        .withOptionsCompat(optionsCompat)
                        .navigation()
            }
            iv_like -> {
                togglePraise()
            }
            iv_share -> {
                shareWindow.showAtLocation(root_view, Gravity.BOTTOM, 0, 0)
            }
        }
    }

    private fun togglePraise() {
        // Users who are not logged in are sent to login with loginRequestCode, and no request is
        // made.
        if (!userService.isLogin()) {
            userService.openLoginForResult(this, loginRequestCode)
            return
        }
        if (!AppUtils.isNetworkAvailable()) {
            ToastUtils.showToast("请检查网络连接")
            return
        }
        // The dialog shown here is dismissed only by responseListener or errorListener.
        progressDialog?.show()
        // Sends 0 to remove a like when likeState is 1, otherwise 1 to add one; likeState itself
        // changes only after a successful response.
        val state: Int = if (likeState != null && likeState == 1) 0 else 1 //属于点赞

        // Encoding keeps characters such as spaces or ampersands in the nickname from breaking the
        // query string.
        val user = URLEncoder.encode(userService.getUserName(), "UTF-8")
        val url = "http://app.example/app/v2/doPraise/" + "?id=" + loreId + "&userNick=" + user + "&userIden=" + userService.getUserIden() + "&isPraise=" + state
        val request = ApiJsonObjectRequest(Request.Method.GET, url, null, responseListener, errorListener)
        request.tag = this
        queue.add(request)
    }

    /**
     * Reads likeState, not the response body, to decide which way the change went.
     */
    private val responseListener = Response.Listener<JSONObject> {
        progressDialog?.dismiss()
        if (it.optBoolean("success")) {
            //点赞
            val isLike = likeState != null && likeState == 0
            // Works from the displayed count: with text 5, a like shows 6 and an unlike shows 4.
            val like_hint = if (TextUtils.isEmpty(tv_like_count?.text.toString())) 0 else tv_like_count?.text.toString().toInt()
            val subscribeEvent = SubscribeEvent().apply {
                sender = this@LinkActivity
                loreId = this@LinkActivity.loreId
            }
            if (isLike) {
                subscribeEvent.state = 1
                goodView.setImage(R.drawable.icon_like_focus)
                goodView.show(iv_like)
                iv_like.setImageResource(R.drawable.icon_like_focus)
                tv_like_count?.text = (like_hint + 1).toString()
            } else {
                subscribeEvent.state = 0
                iv_like.setImageResource(R.drawable.icon_like_normal)
                tv_like_count?.text = (like_hint - 1).toString()
            }
            //点赞状態发生改变
            likeState = if (isLike) 1 else 0
            // Broadcasts under tag update_like_state with state 1 for liked or 0 for unliked.
            EventBus.getDefault().post(subscribeEvent, "update_like_state")
        } else {
            // When the success flag is false, the server msg is appended to the toast and no state
            // changes.
            ToastUtils.showToast("操作失败" + it.optString("msg"))
        }
    }

    private val errorListener = Response.ErrorListener {
        progressDialog?.dismiss()
        ToastUtils.showToast("操作失败" + it.message)
    }

    override fun onBackPressed() {
        // Back first walks the WebView's history and only leaves the activity when no earlier page
        // remains.
        if (web_view.canGoBack()) {
            web_view.goBack()
        } else {
            super.onBackPressed()
        }
    }

    @Subscriber(tag = "update_comment_count")
    fun updateCommentCount(subscribeEvent: SubscribeEvent) {
        // Ignores events this instance posted and those for other lore ids.
        if (subscribeEvent.sender != this) {
            if (loreId == subscribeEvent.loreId) {
                tv_comment_count.text = subscribeEvent.count.toString()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any load before destroying the WebView, then drops the event bus registration made
        // in initViews.
        web_view.stopLoading()
        web_view.destroy()
        EventBus.getDefault().unregister(this)
    }

    companion object {
        private const val webCacheDir = "/webcache"
    }
}
