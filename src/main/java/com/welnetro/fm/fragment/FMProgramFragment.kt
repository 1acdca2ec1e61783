/*
 * Shows one program's page: a header with subscribe and share actions, a description rendered in a
 * WebView, and a paged audio list. The flow starts when initView loads a local HTML page. That
 * page calls init() through the JavaScript bridge, and MyHandler then runs requestData for the
 * first page. handleResponse fills the header, passes the description to the page's load()
 * function, attaches the list adapter and moves pageNow on, so later load-more calls fetch further
 * audio pages. When the page calls loadSuccess(), the handler reveals the page. Ownership is
 * tracked in programInfo.FMORDERMAP, which is updated by the subscribe and purchase responses and
 * by EventBus events.
 */
package com.welnetro.fm.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CoordinatorLayout
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welnetro.base.base.BaseActivity
import com.welnetro.base.base.BaseFragment
import com.welnetro.base.base.MainBaseActivity
import com.welnetro.base.service.ShareService
import com.welnetro.base.service.UserService
import com.welnetro.base.service.share.ShareCallback
import com.welnetro.base.util.ActivityUtils
import com.welnetro.base.util.ApiJsonObjectRequest
import com.welnetro.base.util.AppUtils
import com.welnetro.base.util.ToastUtils
import com.welnetro.base.util.UiUtils
import com.welnetro.base.util.VolleyUtils
import com.welnetro.base.view.LoadingLayout
import com.welnetro.base.view.ProgressDialog
import com.welnetro.fm.R
import com.welnetro.fm.activity.FMProgramActivity
import com.welnetro.fm.adapter.FMProgramListAdapter
import com.welnetro.fm.bean.FMBean
import com.welnetro.fm.bean.ProgramListBean
import com.welnetro.fm.util.ContinueScrollBehavior
import com.welnetro.fm.util.buildProgramUrl
import com.welnetro.fm.view.ToastHelper

import java.lang.ref.WeakReference
import java.net.URLEncoder
import java.util.ArrayList

import org.json.JSONObject
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

/**
 * The fragment is its own Volley string listener and error listener for both page requests, and
 * its own load-more and retry listener. In each of these callbacks, the first-page or later-page
 * branch is chosen by pageNow.
 */
@Route(path = "/FM/FMProgramFragment")
class FMProgramFragment : BaseFragment(), View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, Response.Listener<String>, Response.ErrorListener,
        BaseQuickAdapter.RequestLoadMoreListener, LoadingLayout.RetryListener {

    /**
     * Every request added to this queue is tagged with the fragment, so onDestroyView can cancel
     * all of them with one call.
     */
    private val requestQueue = VolleyUtils.getRequestQueue()

    /**
     * Read from the "program_id" argument in onCreate. It is put into every request URL and into
     * the shared and copied program link.
     */
    private var programId: String? = null

    /**
     * Set only by a successful first-page response and null until then. Throughout the class,
     * FMORDERMAP == 1 means the program is owned, so the button plays audio instead of subscribing
     * or buying.
     */
    private var programInfo: FMBean.DataBean.ProgramInfoBean? = null

    /**
     * Holds the first page's list. Each item is given the program id, payment form and order state
     * before it goes to the adapter.
     */
    private var audioInfoList: List<FMBean.DataBean.AudioInfoBean>? = null

    /**
     * Assigned in initView before the detail tab is checked, because that check fires
     * onCheckedChanged, which reads this field.
     */
    private lateinit var csBehavior: ContinueScrollBehavior

    /**
     * 1 means the next request fetches the program itself. The first successful page sets it to 2,
     * and each appended page adds one. For example, after pages 1 and 2 load it is 3, so the next
     * load-more asks for page 3. A failed page leaves it unchanged, so a retry asks for the same
     * page again.
     */
    private var pageNow = 1

    /**
     * Built on the first share click. Positions 0 to 4 open the share activity with that index, 5
     * shows a toast that depends on the host activity's network check, and 6 copies the program
     * link.
     */
    private val shareWindow: PopupWindow by lazy {
        ARouter.getInstance().build("/share/ShareService")
                .navigation()
                .let { service ->
                    (service as ShareService).createShareWindow(activity!!, 6, object : ShareCallback {
                        override fun onPlatformSelected(position: Int) {
                            when (position) {
                                0, 1, 2, 3, 4 -> openShareActionByIndex(position)
                                5 -> {
                                    if ((activity as BaseActivity).isNetworkConnected()) {
                                        ToastUtils.showToast("举报完成")
                                    } else {
                                        ToastUtils.showToast("网络异常")
                                    }
                                }
                                6 -> {
                                    // The clip text is null when programId is null.
                                    mClipboard.setPrimaryClip(ClipData.newPlainText("text", programId?.let { it.buildProgramUrl() }))
                                    ToastUtils.showToast("已复制到剪切板")
                                }
                            }
                        }
                    })
                }
    }

    private val adapter by lazy { FMProgramListAdapter() }

    /**
     * Created on the first JavaScript callback. It posts to the main looper, because bridge calls
     * arrive off the UI thread.
     */
    private val handler by lazy { MyHandler(this) }

    private val mClipboard by lazy {
        context!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    }

    private val userService by lazy {
        ARouter.getInstance().build("/app/UserService")
                .navigation() as UserService
    }

    /**
     * The "position" argument parsed as an Int, falling back to 0 when it is missing or not
     * numeric. The purchase paths and both event subscribers post it with the homepage
     * subscribe-success event.
     */
    private val p by lazy {
        arguments?.getString("position")?.toIntOrNull() ?: 0
    }

    /**
     * Shown only by requestSubscribe and dismissed in both subscribe callbacks.
     */
    private val pd by lazy {
        ProgressDialog.createProgressDialog(activity)
    }

    /**
     * State 0 shows the server message and stops, leaving the button unchanged. State 1 adds a
     * success tip. Any non-zero state then raises the shown count by one, marks the program owned
     * and posts programId to the homepage.
     */
    private val subscribeListener = object : Response.Listener<JSONObject> {
        override fun onResponse(response: JSONObject) {
            pd.dismiss()

            val state = response.optInt("state")
            if (state == 0) {
                ToastUtils.showToast("订阅失败${response.optString("msg")}")
                return
            }
            if (state == 1) {
                ToastHelper.showSubscribeSuccess()
            }
            // The count is recomputed from the PCOUNT loaded with the page, not from the text on
            // screen. For example, PCOUNT 41 is shown as 42 subscribers.
            view!!.findViewById<TextView>(R.id.tv_subscribe_count).text = "${programInfo?.PCOUNT!! + 1}人订阅"

            programInfo?.FMORDERMAP = 1
            view!!.findViewById<TextView>(R.id.tv_subscribe).text = "收听"

            EventBus.getDefault().post(programId, "program_homepage_subscribesuccess")
        }
    }

    private val subscribeErrorListener = object : Response.ErrorListener {
        override fun onErrorResponse(error: VolleyError) {
            pd.dismiss()
            ToastUtils.showToast("订阅失败${error.message}")
        }
    }

    /**
     * State 0 shows the server message. Otherwise "isPurchase" decides the outcome: true marks the
     * program owned and notifies the homepage, and false opens order confirmation with the
     * program's title, brief, image and price.
     */
    private val purchaseListener = object : Response.Listener<JSONObject> {
        override fun onResponse(response: JSONObject) {
            if (response.optInt("state") == 0) {
                ToastUtils.showToast(response.optString("msg"))
                return
            }
            val data = response.optJSONObject("data")
            if (data.optBoolean("isPurchase")) {
                ToastHelper.showSubscribedTip(programInfo?.PROGRAM_TITLE)

                programInfo?.FMORDERMAP = 1
                view!!.findViewById<TextView>(R.id.tv_subscribe).text = "收听"

                EventBus.getDefault().post(p, "program_homepage_subscribesuccess")
            } else {
                ARouter.getInstance().build("/FM/ConfirmOrderActivity")
                        .withString("program_id", programInfo?.ID)
                        .withString("title", programInfo?.PROGRAM_TITLE)
                        .withString("desc", programInfo?.PROGRAM_BRIEF)
                        .withString("url", programInfo?.PROGRAM_IMG_URL)
                        .withFloat("price", programInfo?.PROGRAM_PRICE!!)
                        .navigation()
            }
        }
    }

    /**
     * A failed purchase query only shows the error message, and no dialog is open to close.
     */
    private val purchaseErrorListener = Response.ErrorListener { error ->
        ToastUtils.showToast("${error.message}")
    }

    override fun getFitsSystemView() = getTitleLayout()

    /**
     * Volley string responses for the program and for audio pages both arrive here. handleResponse
     * uses pageNow to tell them apart.
     */
    override fun onResponse(response: String) {
        handleResponse(response)
    }

    override fun getLayoutId() = R.layout.fragment_fm_program

    /**
     * Calls view!!, so it is valid only between view creation and onDestroyView.
     */
    private fun getTitleLayout() = view!!.findViewById<LinearLayout>(R.id.ll_title)

    /**
     * Only reads the program id. An empty id shows a toast, and the view is still set up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        programId = arguments?.getString("program_id")
        if (TextUtils.isEmpty(programId)) {
            ToastUtils.showToast("programId is null")
            return
        }
    }

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface")
    override fun initView(savedInstanceState: Bundle?) {
        view!!.findViewById<RadioGroup>(R.id.rg_tab).setOnCheckedChangeListener(this)
        EventBus.getDefault().register(this)

        // Keeps the program header at least as tall as the status bar plus the title bar. For
        // example, 63 px plus 144 px gives 207 px.
        view!!.findViewById<LinearLayout>(R.id.ll_program).minimumHeight = UiUtils.getStatusBarHeight(resources) + resources.getDimensionPixelSize(R.dimen.top_title_height)
        view!!.findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        view!!.findViewById<LoadingLayout>(R.id.loading_layout).setOnRetryListener(this)

        // The cast needs the app bar's layout to declare a ContinueScrollBehavior, or initView
        // throws.
        csBehavior = (view!!.findViewById<AppBarLayout>(R.id.app_bar).layoutParams as CoordinatorLayout.LayoutParams).behavior as ContinueScrollBehavior
        csBehavior.bindViews(view!!.findViewById(R.id.ll_title), view!!.findViewById(R.id.iv_back), view!!.findViewById(R.id.tv_title), view!!.findViewById(R.id.iv_share), view!!.findViewById(R.id.coordinatorLayout), view!!.findViewById(R.id.ns), view!!.findViewById(R.id.web_view), view!!.findViewById<TextView>(R.id.tv_continue_scroll))
        // JavaScript must be on, because the page's load() function and its calls back into init()
        // and loadSuccess() depend on it.
        with(view!!.findViewById<WebView>(R.id.web_view).settings) {
            javaScriptEnabled = true
            useWideViewPort = true
            setSupportZoom(false)
            displayZoomControls = false
        }
        // Exposes this fragment to page scripts as "android". Scripts can reach only the
        // @JavascriptInterface methods init and loadSuccess.
        view!!.findViewById<WebView>(R.id.web_view).addJavascriptInterface(this, "android")
        view!!.findViewById<WebView>(R.id.web_view).webChromeClient = WebChromeClient()
        // Consuming every long click stops the WebView's default long-press handling, such as text
        // selection.
        view!!.findViewById<WebView>(R.id.web_view).setOnLongClickListener { true }
        // The description page must not navigate anywhere
        view!!.findViewById<WebView>(R.id.web_view).webViewClient = object : WebViewClient() {
            // Returning true for every URL means taps on links inside the description do nothing.
            override fun shouldOverrideUrlLoading(view: WebView, url: String) = true
        }
        // Acts only while the label is selected, and this handler only clears that state. In that
        // case it scrolls the detail view and the list back to the top and switches to the list
        // tab.
        view!!.findViewById<TextView>(R.id.tv_continue_scroll).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (view!!.findViewById<TextView>(R.id.tv_continue_scroll).isSelected) {
                    view!!.findViewById<TextView>(R.id.tv_continue_scroll).isSelected = false
                    view!!.findViewById<NestedScrollView>(R.id.ns).scrollTo(0, 0)
                    view!!.findViewById<RecyclerView>(R.id.recycler_view).scrollToPosition(0)
                    view!!.findViewById<RadioButton>(R.id.rb_list).isChecked = true
                }
            }
        })
        // Only on a fresh creation is the detail tab checked here, which shows the detail view
        // through onCheckedChanged.
        if (savedInstanceState == null) {
            view!!.findViewById<RadioGroup>(R.id.rg_tab).check(R.id.rb_detail)
        }
        // LoadingLayout states used in this class: 0 before loading and on retry, 3 when the first
        // page fails, 1 once the page reports loadSuccess.
        view!!.findViewById<LoadingLayout>(R.id.loading_layout).state = 0
        // The local page loads first. Its init() callback sets off the first data request.
        view!!.findViewById<WebView>(R.id.web_view).loadUrl("file:///android_asset/temp.html")
        view!!.findViewById<TextView>(R.id.tv_subscribe).setOnClickListener(this)
    }

    /**
     * The detail tab stops the list's non-touch (fling) nested scroll, type 1. It then clamps the
     * app bar if it has scrolled past its available range. For example, with 300 px available and
     * an offset of -450, the offset becomes -300 and the title is refreshed. The list tab just
     * swaps which container is visible.
     */
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        if (checkedId == R.id.rb_detail) {
            view!!.findViewById<RecyclerView>(R.id.recycler_view).stopNestedScroll(1)
            if (csBehavior.topAndBottomOffset < -csBehavior.getAvailableScroll(view!!.findViewById<AppBarLayout>(R.id.app_bar))) {
                csBehavior.setTopAndBottomOffset(-csBehavior.getAvailableScroll(view!!.findViewById<AppBarLayout>(R.id.app_bar)))
                csBehavior.updateTitleState(view!!.findViewById<AppBarLayout>(R.id.app_bar))
            }

            view!!.findViewById<NestedScrollView>(R.id.ns).visibility = View.VISIBLE
            view!!.findViewById<RecyclerView>(R.id.recycler_view).visibility = View.GONE
        } else if (checkedId == R.id.rb_list) {
            view!!.findViewById<NestedScrollView>(R.id.ns).visibility = View.GONE
            view!!.findViewById<RecyclerView>(R.id.recycler_view).visibility = View.VISIBLE
        }
    }

    /**
     * The error state is set only for first-page failures, so a retry here normally re-requests
     * the program with pageNow still 1.
     */
    override fun onRetry(action: Int) {
        view!!.findViewById<LoadingLayout>(R.id.loading_layout).state = 0
        requestData()
    }

    /**
     * Page 1 asks for the program, which returns its info and the first audio list. Later pages go
     * to the paged audio query with pageNow and the program's payment form. Both requests carry
     * the user id from UserService and are tagged for cancelling.
     */
    private fun requestData() {
        if (pageNow == 1) {
            val request = StringRequest("http://api.fm-host.example/fmAppProgram.do?programId=${programId}&userIdEn=${userService.getUserIden()}", this, this)
            request.setTag(this)
            requestQueue.add(request)
        } else {
            val request = StringRequest("http://api.fm-host.example/fmAppProgramAudioQuery.do?programId=${programId}&userIdEn=${userService.getUserIden()}&pageNow=$pageNow&paymentForm=${programInfo?.PAYMENT_FORM}", this, this)
            request.setTag(this)
            requestQueue.add(request)
        }
    }

    /**
     * Does nothing once the host activity is gone. An empty body counts as a failure: the error
     * state on page 1, or a retryable load-more failure on later pages.
     */
    private fun handleResponse(response: String) {
        if (activity == null || ActivityUtils.isActivityDestroyed(activity!!)) return

        if (TextUtils.isEmpty(response)) {
            if (pageNow == 1) {
                view!!.findViewById<LoadingLayout>(R.id.loading_layout).state = 3
            } else {
                adapter.loadMoreFail()
            }
            return
        }

        if (pageNow == 1) {
            // Parse errors become null and are treated like a failed state.
            val fmBean = try {
                Gson().fromJson<FMBean>(response, object : TypeToken<FMBean>() {}.type)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            // Success needs state "1" and a non-null audio list. A missing list fails the whole
            // page even when program info is present.
            if (fmBean != null && fmBean.state == "1" && fmBean.data?.audioInfoList != null) {
                programInfo = fmBean.data?.programInfo
                view!!.findViewById<TextView>(R.id.tv_title).text = programInfo?.PROGRAM_TITLE
                view!!.findViewById<ImageView>(R.id.iv_share).setOnClickListener(this)
                view!!.findViewById<LinearLayout>(R.id.ll_share).setOnClickListener(this)

                // Chooses the button label. An owned program shows the listen label. A paid
                // program (PAYMENT_FORM 1) shows its price, for example 9.9 becomes "￥9.9".
                // Anything else shows the subscribe label.
                val fmordermap = programInfo?.FMORDERMAP
                if (fmordermap != null && fmordermap == 1) {
                    view!!.findViewById<TextView>(R.id.tv_subscribe).text = "收听"
                } else {
                    if (programInfo?.PAYMENT_FORM == 1) {
                        view!!.findViewById<TextView>(R.id.tv_subscribe).text = "￥${programInfo?.PROGRAM_PRICE}"
                    } else {
                        view!!.findViewById<TextView>(R.id.tv_subscribe).text = "订阅"
                    }
                }

                view!!.findViewById<TextView>(R.id.tv_subscribe_count).text = "${programInfo?.PCOUNT}人订阅"

                Glide.with(context).load(programInfo?.PROGRAM_IMG_URL).placeholder(R.drawable.default_news_cat_pic).into(view!!.findViewById<ImageView>(R.id.iv_program))
                view!!.findViewById<TextView>(R.id.tv_program_name).text = programInfo?.PROGRAM_TITLE
                view!!.findViewById<TextView>(R.id.tv_program_desc).text = programInfo?.PROGRAM_BRIEF
                // The description is passed to the page's load() as a quoted JS string literal
                val descHtml = JSONObject.quote(programInfo?.PROGRAM_DESC.toString())
                        .replace("%", "\\u0025")
                        .replace("\u2028", "\\u2028")
                        .replace("\u2029", "\\u2029")
                val url = StringBuilder("javascript:load(").append(descHtml).append(")")
                view!!.findViewById<WebView>(R.id.web_view).loadUrl(url.toString(), null)

                // The adapter is attached only after the first successful response.
                view!!.findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(context)
                view!!.findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
                // An empty first page shows the empty view and returns before the load-more
                // listener is set. So no further pages are requested and pageNow stays at 1.
                if (fmBean.data?.audioInfoList != null && fmBean.data?.audioInfoList!!.isEmpty()) {
                    adapter.setEmptyView(layoutInflater.inflate(R.layout.fm_program_empty, view!!.findViewById<RecyclerView>(R.id.recycler_view), false))
                    adapter.setNewData(null)
                    return
                }

                // These beans are changed in place. For a paid program that is owned, only the
                // first item gets isNew = 1.
                audioInfoList = fmBean.data?.audioInfoList
                for (i in 0 until audioInfoList!!.size) {
                    audioInfoList!![i].PROGRAM_ID = programId
                    audioInfoList!![i].PAYMENT_FORM = programInfo?.PAYMENT_FORM
                    audioInfoList!![i].fmOrderMap = programInfo?.FMORDERMAP
                    if (programInfo?.PAYMENT_FORM != null && programInfo?.PAYMENT_FORM!! == 1) {
                        if (programInfo?.FMORDERMAP != null && programInfo?.FMORDERMAP!! == 1 && i == 0) {
                            audioInfoList!![i].isNew = 1
                        }
                    }
                }

                // Paging is turned on only after a non-empty first page. Setting pageNow to 2
                // sends the next requestData to the paged query.
                adapter.setOnLoadMoreListener(this, view!!.findViewById<RecyclerView>(R.id.recycler_view))
                adapter.setNewData(audioInfoList)
                pageNow = 2
            } else {
                // On failure the error state is shown, with a toast of the server's "msg" when the
                // body is JSON, or an empty toast when it is not.
                view!!.findViewById<LoadingLayout>(R.id.loading_layout).state = 3
                ToastUtils.showToast(try {
                    JSONObject(response).optString("msg")
                } catch (e: Exception) {
                    e.printStackTrace()
                    ""
                })
            }
        } else {
            // Parse failure, a state other than "1", or null data mark the load-more as failed, so
            // the adapter can retry. An empty audio list ends paging.
            val programListBean: ProgramListBean? = try {
                Gson().fromJson<ProgramListBean>(response, object : TypeToken<ProgramListBean>() {}.type)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            if (programListBean == null || programListBean.state != "1" || programListBean.data == null) {
                adapter.loadMoreFail()
                return
            }
            if (programListBean.data?.audioInfo == null || programListBean.data?.audioInfo!!.isEmpty()) {
                adapter.loadMoreEnd(true)
                return
            }

            // Paged items use a different bean type, so their fields are copied into
            // AudioInfoBean. AUDIO_ANCHOR goes into CREATE_USER_NAME. isNew is never set on these
            // items.
            val audioInfoList = ArrayList<FMBean.DataBean.AudioInfoBean>()
            programListBean.data?.audioInfo?.forEach {
                val audioInfoBean = FMBean.DataBean.AudioInfoBean().apply {
                    ID = it.ID
                    AUDIO_TITLE = it.AUDIO_TITLE
                    AUDIO_DESC = it.AUDIO_DESC
                    AUDIO_URL = it.AUDIO_URL
                    AUDIO_IMG_URL = it.AUDIO_IMG_URL
                    CREATE_USER_NAME = it.AUDIO_ANCHOR
                    CREATE_TIME = it.CREATE_TIME
                    COMMENT_NUM = it.COMMENT_NUM
                    PROGRAM_ID = programId
                    PAYMENT_FORM = programInfo?.PAYMENT_FORM
                    fmOrderMap = programInfo?.FMORDERMAP
                }
                audioInfoList.add(audioInfoBean)
            }

            adapter.addData(audioInfoList as Collection<FMBean.DataBean.AudioInfoBean>)
            adapter.loadMoreComplete()
            pageNow++
        }
    }

    /**
     * Uses the same split as an empty response: the error state for the first page, a load-more
     * failure for later pages.
     */
    override fun onErrorResponse(error: VolleyError) {
        if (activity == null || ActivityUtils.isActivityDestroyed(activity!!)) return

        if (pageNow == 1) {
            view!!.findViewById<LoadingLayout>(R.id.loading_layout).state = 3
        } else {
            adapter.loadMoreFail()
        }
    }

    /**
     * Stops the list's fling before the next page is requested.
     */
    override fun onLoadMoreRequested() {
        view!!.findViewById<RecyclerView>(R.id.recycler_view).stopNestedScroll(1)
        requestData()
    }

    /**
     * The back button closes the fragment in MainBaseActivity, finishes FMProgramActivity, and
     * does nothing in any other host. The share listeners are added only after the first page
     * loads. The subscribe button first sends logged-out users to login with request code 2. For
     * logged-in users, an owned program plays PLAY_AUDIO_ID, or shows a toast if that is empty. A
     * program without PAYMENT_FORM 1 subscribes, and a paid program opens order confirmation.
     */
    override fun onClick(v: View) {
        if (v == view!!.findViewById<ImageView>(R.id.iv_back)) {
            if (activity is MainBaseActivity) {
                (activity!! as MainBaseActivity).closeFragment(this)
            } else if (activity is FMProgramActivity) {
                (activity!! as FMProgramActivity).finish()
            }
        } else if (v == view!!.findViewById<ImageView>(R.id.iv_share) || v == view!!.findViewById<LinearLayout>(R.id.ll_share)) {
            shareWindow.showAtLocation(view!!.findViewById<RelativeLayout>(R.id.fl_parent), Gravity.BOTTOM, 0, 0)
        } else if (v == view!!.findViewById<TextView>(R.id.tv_subscribe)) {
            if (userService.isLogin()) {
                if (programInfo?.FMORDERMAP != null && programInfo?.FMORDERMAP!! == 1) {
                    if (TextUtils.isEmpty(programInfo?.PLAY_AUDIO_ID)) {
                        ToastUtils.showToast("该节目暂无音频，敬请期待...")
                        return
                    }
                    ARouter.getInstance().build("/FM/FMPlayActivity")
                            .withString("audio_id", programInfo?.PLAY_AUDIO_ID)
                            .navigation()
                } else if (programInfo?.PAYMENT_FORM == null || programInfo?.PAYMENT_FORM!! != 1) {
                    requestSubscribe()
                } else {
                    // The scale-up starts from the button's centre at size 0×0. For example, a
                    // 200×80 button grows from (100, 40).
                    val options = ActivityOptionsCompat.makeScaleUpAnimation(view!!.findViewById(R.id.tv_subscribe),
                            view!!.findViewById<TextView>(R.id.tv_subscribe).width / 2,
                            view!!.findViewById<TextView>(R.id.tv_subscribe).height / 2, 0, 0)
                    ARouter.getInstance().build("/FM/ConfirmOrderActivity")
                            .withString("program_id", programId)
                            .withString("title", programInfo?.PROGRAM_TITLE)
                            .withString("desc", programInfo?.PROGRAM_BRIEF)
                            .withString("url", programInfo?.PROGRAM_IMG_URL)
                            .withFloat("price", programInfo?.PROGRAM_PRICE!!)
                            .withOptionsCompat(options)
                            .navigation()
                }
            } else {
                userService.openLoginForResult(activity!!, 2)
            }
        }
    }

    /**
     * Checks the network, then stops if the program is already owned. Otherwise it shows the
     * dialog and sends the subscribe call with the user name URL-encoded as UTF-8. The result
     * arrives in subscribeListener or subscribeErrorListener.
     */
    private fun requestSubscribe() {
        if (!AppUtils.isNetworkAvailable()) {
            ToastUtils.showToast("请检查网络连接")
            return
        }
        if (programInfo?.FMORDERMAP == null || programInfo?.FMORDERMAP!! != 1) {
            pd.show()
            val userName = URLEncoder.encode(userService.getUserName(), "UTF-8")
            val url = "http://api.fm-host.example/fmAppSubscribeAdd.do?programId=${programId}&userName=${userName}&userIdEn=${userService.getUserIden()}"
            val jsonObjectRequest = ApiJsonObjectRequest(Request.Method.GET, url, null, subscribeListener, subscribeErrorListener)
            jsonObjectRequest.setTag(this)
            requestQueue.add(jsonObjectRequest)
        } else {
            ToastUtils.showToast("已订阅")
        }
    }

    /**
     * Called by the page script once it is ready. It only posts message 0, so requestData runs on
     * the main thread.
     */
    @JavascriptInterface
    fun init() {
        handler.sendEmptyMessage(0)
    }

    /**
     * Called by the page after its description has loaded. The reveal (message 1) waits 500 ms.
     */
    @JavascriptInterface
    fun loadSuccess() {
        handler.sendEmptyMessageDelayed(1, 500)
    }

    /**
     * Request code 1 carries a share choice, which defaults to 3 when the extra is missing. It is
     * handled like the share popup, except that the network check uses AppUtils. A null data
     * Intent matches no branch. Request code 2 is the login started from the subscribe button, and
     * success continues with requestPurchase.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            val index = data?.getIntExtra("share_index", 3)
            if (index == 0 || index == 1 || index == 2 || index == 3 || index == 4) {
                openShareActionByIndex(index!!)
            } else if (index == 5) {
                if (AppUtils.isNetworkAvailable()) {
                    ToastUtils.showToast("举报完成")
                } else {
                    ToastUtils.showToast("网络异常")
                }
            } else if (index == 6) {
                mClipboard.setPrimaryClip(ClipData.newPlainText("text", programId?.let { it.buildProgramUrl() }))
                ToastUtils.showToast("已复制到剪切板")
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            requestPurchase()
        }
    }

    /**
     * A program without PAYMENT_FORM 1 is subscribed. A paid one first asks the server whether it
     * is already bought, and purchaseListener then decides between owned and order confirmation.
     * No progress dialog is shown for this request.
     */
    private fun requestPurchase() {
        if (programInfo?.PAYMENT_FORM == null || programInfo?.PAYMENT_FORM!! != 1) {
            requestSubscribe()
        } else {
            val url = "http://api.fm-host.example/fmAppOrderPurchase.do?programId=${programId}&userIdEn=${userService.getUserIden()}"
            val request = ApiJsonObjectRequest(Request.Method.GET, url, null, purchaseListener, purchaseErrorListener)
            request.setTag(this)
            requestQueue.add(request)
        }
    }

    /**
     * Sent by the play page. It marks this program owned, changes the label and forwards the event
     * to the homepage with p. The String payload is not read.
     */
    @Subscriber(tag = "program_fmplaypage_subscribesuccess")
    fun subscribeSuccess(noused: String) {
        programInfo?.FMORDERMAP = 1
        view!!.findViewById<TextView>(R.id.tv_subscribe).text = "收听"

        EventBus.getDefault().post(p, "program_homepage_subscribesuccess")
    }

    /**
     * Marks the program owned after notifying the homepage. The programId parameter shadows the
     * field and is not read.
     */
    @Subscriber(tag = "pay_success")
    fun paySuccess(programId: String) {
        EventBus.getDefault().post(p, "program_homepage_subscribesuccess")

        programInfo?.FMORDERMAP = 1
        view!!.findViewById<TextView>(R.id.tv_subscribe).text = "收听"
    }

    /**
     * Opens the share activity with the chosen index as "position", along with the program's
     * title, brief, image and link.
     */
    private fun openShareActionByIndex(index: Int) {
        ARouter.getInstance().build("/share/ShareActionActivity")
                .withString("title", programInfo?.PROGRAM_TITLE)
                .withString("content", programInfo?.PROGRAM_BRIEF)
                .withString("image_url", programInfo?.PROGRAM_IMG_URL)
                .withString("target_url", programId?.let { it.buildProgramUrl() })
                .withInt("position", index)
                .withBoolean("fm_program_share", true)
                .navigation()
    }

    /**
     * Undoes the EventBus registration from initView. Cancelling the tagged requests stops Volley
     * from delivering callbacks that would call view!! on a destroyed view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        requestQueue.cancelAll(this)
    }

    // Handles the page's JavaScript callbacks: 0 loads the program, 1 shows the loaded page
    private class MyHandler(fragment: FMProgramFragment) : Handler(Looper.getMainLooper()) {
        /**
         * The weak reference lets a pending delayed message outlive the fragment without keeping
         * it alive.
         */
        private val fragmentRef = WeakReference<FMProgramFragment>(fragment)

        override fun handleMessage(msg: Message) {
            // Late messages are dropped once the fragment has been collected or its view
            // destroyed.
            val fragment = fragmentRef.get() ?: return
            if (fragment.view == null) return

            when (msg.what) {
                0 -> fragment.requestData()
                // Reveals the loaded page: a transparent title bar, reversed back and share icons,
                // loading state 1 and the continue-scroll label.
                1 -> {
                    fragment.view!!.findViewById<LinearLayout>(R.id.ll_title).setBackgroundColor(Color.TRANSPARENT)
                    fragment.view!!.findViewById<ImageView>(R.id.iv_back).setImageResource(R.drawable.icon_back_reverse_selector)
                    fragment.view!!.findViewById<ImageView>(R.id.iv_share).setImageResource(R.drawable.icon_share_reverse_selector)
                    fragment.view!!.findViewById<LoadingLayout>(R.id.loading_layout).state = 1
                    fragment.view!!.findViewById<TextView>(R.id.tv_continue_scroll).visibility = View.VISIBLE
                }
            }
        }
    }

    companion object

}
