/*
 * Shows a discovery page: a list header holds three recommended-audio slots and a pager of
 * comments, and below it a paged list where each server program becomes a program row, one row per
 * audio and a closing row. Volley requests tagged with this fragment feed listener objects that
 * update the header and discoveryAdapter; pageNow drives list paging and audioFlipPage drives the
 * change-batch button. Subscribing starts at a row's state button and may pass through login,
 * onActivityResult, a purchase check and the subscribe call, carried by the shared
 * selectedPosition and pendingAction. Event-bus handlers patch rows by program ID or reload from
 * page 1.
 */
package com.welnetro.fm.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.welnetro.base.base.BaseFragment
import com.welnetro.base.service.EventTracker as StatisticsService
import com.welnetro.base.service.UserService
import com.welnetro.base.util.AppUtils
import com.welnetro.base.util.VolleyUtils
import com.welnetro.base.util.ApiJsonObjectRequest as RequestUtil
import com.welnetro.base.util.ToastUtils
import com.welnetro.base.view.LoadingLayout
import com.welnetro.base.view.ProgressDialog
import com.welnetro.fm.R
import com.welnetro.fm.adapter.DiscoveryRecommendAdapter
import com.welnetro.fm.adapter.HotspotPagerAdapter
import com.welnetro.fm.bean.AudioInfoBean
import com.welnetro.fm.bean.DiscoveryBean
import com.welnetro.fm.bean.DiscoveryRecommendBean
import com.welnetro.fm.bean.GuessULikeBean
import com.welnetro.fm.view.ToastHelper
import com.welnetro.fm.view.ViewPagerIndicatorView
import com.log.util.Logger

import java.net.URLEncoder
import java.util.ArrayList

import kotlinx.android.synthetic.main.fragment_discovery.*
import kotlinx.android.synthetic.main.recycler_view_header_discovery.iv_change

import org.json.JSONObject
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

/**
 * Registered with ARouter under this route path; it is both the adapter's load-more listener and
 * the loading layout's retry listener, and both paths load the page held in pageNow.
 */
@Route(path = "/FM/DiscoveryFragment")
class DiscoveryFragment : BaseFragment(), BaseQuickAdapter.RequestLoadMoreListener, LoadingLayout.RetryListener {

    /**
     * Inflated against recycler_view without attaching; setupViews adds it as the adapter header,
     * and the lookups below resolve its children lazily on first use.
     */
    private val headerView by lazy { layoutInflater.inflate(R.layout.recycler_view_header_discovery, recycler_view, false) }
    /**
     * All three slot views contain the same child ids, so iv_fm, tv_can_listen and tv_title are
     * looked up inside each slot rather than in headerView.
     */
    private val layoutGuessLike1View by lazy { headerView.findViewById<View>(R.id.layout_guess_like_1) }
    private val layoutGuessLike1IvFM by lazy { layoutGuessLike1View.findViewById<ImageView>(R.id.iv_fm) }
    private val tvAudition1 by lazy { layoutGuessLike1View.findViewById<TextView>(R.id.tv_can_listen) }
    private val layoutGuessLike1TvTitle by lazy { layoutGuessLike1View.findViewById<TextView>(R.id.tv_title) }
    private val layoutGuessLike2View by lazy { headerView.findViewById<View>(R.id.layout_guess_like_2) }
    private val tvAudition2 by lazy { layoutGuessLike2View.findViewById<TextView>(R.id.tv_can_listen) }
    private val layoutGuessLike2IvFM by lazy { layoutGuessLike2View.findViewById<ImageView>(R.id.iv_fm) }
    private val layoutGuessLike2TvTitle by lazy { layoutGuessLike2View.findViewById<TextView>(R.id.tv_title) }
    private val layoutGuessLike3View by lazy { headerView.findViewById<View>(R.id.layout_guess_like_3) }
    private val layoutGuessLike3IvFM by lazy { layoutGuessLike3View.findViewById<ImageView>(R.id.iv_fm) }
    private val tvAudition3 by lazy { layoutGuessLike3View.findViewById<TextView>(R.id.tv_can_listen) }
    private val layoutGuessLike3TvTitle by lazy { layoutGuessLike3View.findViewById<TextView>(R.id.tv_title) }
    private val viewPager by lazy { headerView.findViewById<ViewPager>(R.id.view_pager) }
    /**
     * Looked up through ARouter by path on first access and cast to UserService.
     */
    private val userService: UserService by lazy { ARouter.getInstance().build("/app/UserService").navigation() as UserService }
    /**
     * Created with the host activity on first use; subscribeProgram shows it and both subscribe
     * listeners dismiss it.
     */
    private val pd: ProgressDialog by lazy { ProgressDialog.create(activity) }
    private val commentAdapter: HotspotPagerAdapter by lazy { HotspotPagerAdapter() }
    private val discoveryAdapter: DiscoveryRecommendAdapter by lazy { DiscoveryRecommendAdapter() }
    private val queue: RequestQueue by lazy { VolleyUtils.getRequestQueue() }
    /**
     * Index into discoveryAdapter.data, not the RecyclerView position, of the row whose state
     * button started a subscribe or login; -1 until the first such click.
     */
    private var selectedPosition = -1
    /**
     * Passed to the login screen; onActivityResult acts only when this code comes back with
     * RESULT_OK.
     */
    private val requestCode = 2
    /**
     * Next page to request from fmAppQuery.do; reset to 1 by pull-to-refresh and the login, logout
     * and pay events, and raised by one after each response that adds program rows.
     */
    private var pageNow = 1
    /**
     * Page sent with the next change-batch request; a first-page load sets it to 2 and each good
     * flip response replaces it with the server's pageNow.
     */
    private var audioFlipPage = 2
    /**
     * Set true by either flip callback and read by the spinner at the end of each turn, so the
     * spin stops only after a response or error.
     */
    private var audioFlipDone = false
    /**
     * 0 when no row action is in progress; the click sets 1 before a free subscribe and 2 before
     * opening login, and the subscribe callbacks and the login event reset it to 0.
     */
    private var pendingAction = 0

    override fun getFitsSystemView(): View = getTitleLayout()
    /**
     * Shows state 0 and requests pageNow again, which is still 1 when the first load failed, since
     * pageNow only rises after a page is added.
     */
    override fun onRetry(state: Int) {
        loading_layout.state = 0
        loadRecommend()
    }

    /**
     * Requests pageNow, which already points one past the last page appended.
     */
    override fun onLoadMoreRequested() = loadRecommend()
    fun setPendingAction(action: Int) {
        pendingAction = action
    }

    @RequiresApi(16)
    private val itemChildClickListener = object : BaseQuickAdapter.OnItemChildClickListener {
        // i indexes discoveryAdapter.data, as every branch reads data[i]. Logged in: a subscribed
        // program opens the player on PLAY_AUDIO_ID or toasts when it has none; an unsubscribed
        // paid program opens the confirm-order screen; an unsubscribed free one is subscribed
        // here. Logged out: the row is remembered and login opens for a result.
        override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View, i: Int) {
            when (view.id) {
                R.id.tv_state -> //处理按钮状态
                    if (userService.isLogin()) { //已登录的状态
                        val programInfo = discoveryAdapter.data[i].programInfo
                        // Scales up from the tapped button's centre with zero starting size; used
                        // by both screen launches below.
                        val compat = ActivityOptionsCompat.makeScaleUpAnimation(view, view.width / 2, view.height / 2,
                            0, 0)
                        if (programInfo?.FMORDERMAP == 1) { //已订阅
                            if (TextUtils.isEmpty(discoveryAdapter.data[i].programInfo?.PLAY_AUDIO_ID)) {
                                ToastUtils.showToast("该节目暂无音频,敬请期待...")
                            } else {
                                ARouter.getInstance().build("/FM/FMPlayActivity").withString("audio_id",
                                    discoveryAdapter.data[i].programInfo?.PLAY_AUDIO_ID).withOptionsCompat(compat).navigation()
                            }
                        } else {
                            // Precondition: an unsubscribed row has a non-null programInfo and
                            // PAYMENT_FORM, which the !! requires; PROGRAM_PRICE is forced the
                            // same way below.
                            if (programInfo?.PAYMENT_FORM!! == 1) { //跳转到确认订单界面
                                ARouter.getInstance().build("/FM/ConfirmOrderActivity").withString("program_id",
                                    programInfo?.ID).withString("title",
                                    discoveryAdapter.data[i].programInfo?.PROGRAM_TITLE).withString("desc",
                                    discoveryAdapter.data[i].programInfo?.PROGRAM_BRIEF).withString("url",
                                    discoveryAdapter.data[i].programInfo?.PROGRAM_IMG_URL).withFloat("price",
                                    discoveryAdapter.data[i].programInfo?.PROGRAM_PRICE!!).withOptionsCompat(compat).navigation()
                            } else { //免费订阅
                                if (discoveryAdapter.data[i].programInfo?.FMORDERMAP == 1) {//已订阅
                                    ToastUtils.showToast("已订阅")
                                } else {
                                    // selectedPosition is set before the request because
                                    // subscribeResponseListener marks the row at that index.
                                    setPendingAction(1)
                                    selectedPosition = i
                                    subscribeProgram(discoveryAdapter.data[i].programInfo?.ID)
                                }
                            }
                        }
                    } else { //未登录的状态
                        // A non-zero pendingAction makes refreshPage skip its reload on the login
                        // event; the remembered row is taken up in onActivityResult.
                        setPendingAction(2)
                        selectedPosition = i
                        userService.openLoginForResult(activity!!, requestCode)
                    }
            }
        }
    }
    //订阅相关
    private val subscribeResponseListener = object : Response.Listener<JSONObject> {
        // state 0 shows the server's msg; any other state marks the remembered row subscribed,
        // with the success toast only for state 1.
        override fun onResponse(obj: JSONObject) {
            pd.dismiss()
            pendingAction = 0
            val state = obj.optInt("state")
            if (state == 0) {
                ToastUtils.showToast(obj.optString("msg"))
            } else {
                if (obj.optInt("state") == 1) {
                    ToastHelper.showSubscribeSuccess()
                }
                //修改外部item状态
                if (discoveryAdapter.data.size > selectedPosition) {
                    val programInfo = discoveryAdapter.data[selectedPosition].programInfo
                    programInfo?.FMORDERMAP = 1
                    // selectedPosition indexes j(). The notified position adds
                    // discoveryAdapter.headerLayoutCount to it.
                    discoveryAdapter.notifyItemChanged(selectedPosition + discoveryAdapter.headerLayoutCount)
                }
            }
        }
    }
    /**
     * Ends the subscribe attempt: hides the progress dialog, clears pendingAction and toasts the
     * Volley message.
     */
    private val subscribeErrorListener = object : Response.ErrorListener {
        override fun onErrorResponse(e: VolleyError) {
            pd.dismiss()
            pendingAction = 0
            ToastUtils.showToast("订阅失败" + e.message)
        }
    }
    /**
     * Answers the purchase check sent by purchaseOrSubscribeCurrent for a paid program: a bought
     * program is shown as subscribed in place, otherwise the confirm-order screen opens with the
     * program's details, without the scale-up animation used on click.
     */
    private val purchaseResponseListener = object : Response.Listener<JSONObject> {
        override fun onResponse(obj: JSONObject) {
            val state = obj.optInt("state")
            if (state == 0) {
                ToastUtils.showToast(obj.optString("msg"))
            } else {
                if (discoveryAdapter.data.size <= selectedPosition) return
                val programInfo = discoveryAdapter.data[selectedPosition].programInfo
                if (obj.optJSONObject("data").optBoolean("isPurchase")) { //已经购买 订阅就行了
                    ToastHelper.showSubscribedTip(programInfo?.PROGRAM_TITLE)
                    if (discoveryAdapter.data.size > selectedPosition) {
                        val programInfo = discoveryAdapter.data[selectedPosition].programInfo
                        programInfo?.FMORDERMAP = 1
                        discoveryAdapter.notifyItemChanged(selectedPosition + discoveryAdapter.headerLayoutCount)
                    }
                } else {//跳转到确认订单界面
                    ARouter.getInstance().build("/FM/ConfirmOrderActivity").withString("program_id",
                        programInfo?.ID).withString("title",
                        programInfo?.PROGRAM_TITLE).withString("desc",
                        programInfo?.PROGRAM_BRIEF).withString("url",
                        programInfo?.PROGRAM_IMG_URL).withFloat("price",
                        programInfo?.PROGRAM_PRICE!!).navigation()
                }
            }
        }
    }
    /**
     * Kotlin's string concatenation turns a null message into the text null.
     */
    private val purchaseErrorListener = Response.ErrorListener { e ->
        ToastUtils.showToast("" + e.message)
    }

    /**
     * Handles one page from fmAppQuery.do; it always stops the refresh spinner, then drops the
     * result if the fragment has no live activity.
     */
    private val recommendResponseListener = object : Response.Listener<String> {
        override fun onResponse(s: String?) {
            swipe_refresh_layout.isRefreshing = false
            //fragment未关联到Activity
            if (activity == null || activity!!.isFinishing) return
            // An empty body counts as failure: a running load-more is failed and a toast shown,
            // while pageNow and the rows stay as they are.
            if (TextUtils.isEmpty(s)) { //接口服务出现问题
                if (discoveryAdapter.isLoading) discoveryAdapter.loadMoreFail()
                ToastUtils.showToast("网络异常")
            } else {
                var bean: DiscoveryBean? = null
                // A JsonSyntaxException is swallowed and leaves bean null, which the state check
                // below treats like a bad state.
                try {
                    bean = Gson().fromJson(s, object : TypeToken<DiscoveryBean>() {
                    }.type)
                } catch (exception: JsonSyntaxException) {
                }
                // A first page must have audios, exactly 3 comments and at least one program.
                // Otherwise the whole page shows state 3. A bad state on a load-more toasts and
                // fails the load-more; any other data that came with it is still rendered below.
                if (bean == null || bean.state != "1") { //状态不对
                    //首次加载时音频、评论(需3条)或节目数据不完整
                    if (pageNow == 1 && (bean?.data == null || bean!!.data!!.audioInfo == null
                                    || bean.data!!.audioInfo!!.audioInfoList!!.isEmpty()
                                    || bean.data!!.audioCommentInfo == null || bean.data!!.audioCommentInfo!!.size != 3
                                    || bean.data!!.programInfo == null || bean.data!!.programInfo!!.isEmpty())) {
                        ToastUtils.showToast("网络异常")
                        loading_layout.state = 3
                        return
                    }
                    ToastUtils.showToast("网络异常")
                    // During load-more a bad state ends here even when data came with it, so
                    // pageNow stays and the same page is asked for next time.
                    if (discoveryAdapter.isLoading) {
                        discoveryAdapter.loadMoreFail()
                        return
                    }
                    // Outside a load-more, a bad state that still carries data goes on to render
                    // like a good one, after the toast.
                    if (bean?.data == null) return
                }
                // With programs present the layout shows state 1 and rows are appended; with none,
                // a later page ends load-more while page 1 leaves the list and loading state
                // unchanged.
                if (bean?.data!!.programInfo != null && bean!!.data!!.programInfo!!.isNotEmpty()) { //有数据,首次加载要设置轮播次数 + 节目内容
                    loading_layout.state = 1
                    if (pageNow == 1) { //首次加载
                        // Old rows are cleared only once a first page with programs is in hand, so
                        // a failed refresh keeps what was shown.
                        if (discoveryAdapter.data.isNotEmpty()) {
                            discoveryAdapter.data.clear()
                            discoveryAdapter.notifyDataSetChanged()
                        }

                        // Restarts change-batch paging at 2 whenever a first page arrives, before
                        // the header slots are filled from this response.
                        audioFlipPage = 2
                        if (bean.data!!.audioInfo != null && bean.data!!.audioInfo!!.audioInfoList!!.size > 0) {
                            showGuessLike(bean.data!!.audioInfo!!.audioInfoList!!)
                        }
                        // Comments are set only while the pager has none, so later refreshes keep
                        // the first comments and do not reset the pager.
                        if (commentAdapter.comments == null || commentAdapter.comments!!.isEmpty()) {
                            commentAdapter.comments = bean.data!!.audioCommentInfo
                            viewPager.adapter = commentAdapter
                        }
                    }
                    //节目加载
                    val datas = ArrayList<DiscoveryRecommendBean>()
                    // Each program becomes type 0 for itself, type 1 per audio and a closing type
                    // 2 that carries the program ID; a program with two audios adds four rows, 0,
                    // 1, 1, 2, so row positions never equal program indexes.
                    for (programInfo in bean.data!!.programInfo!!) {
                        val recommendBean = DiscoveryRecommendBean()
                        recommendBean.programInfo = programInfo
                        recommendBean.type = 0
                        datas.add(recommendBean)
                        if (programInfo.audioInfoList != null) {
                            for (i in 0 until (programInfo.audioInfoList?.size ?: 0)) {
                                val sonBean = DiscoveryRecommendBean()
                                val audioInfoBean = programInfo.audioInfoList?.get(i)
                                //第一个音频
                                if (recommendBean.programInfo?.PAYMENT_FORM!! == 1 && recommendBean.programInfo?.FMORDERMAP == 1 && i == 0 && audioInfoBean != null) {
                                    audioInfoBean.isNew = 1
                                }
                                // Each type 1 row carries its program's subscription and payment
                                // values in its own bean, copied at build time.
                                audioInfoBean?.FMORDERMAP = recommendBean.programInfo?.FMORDERMAP
                                audioInfoBean?.PAYMENT_FORM = recommendBean.programInfo?.PAYMENT_FORM
                                sonBean.audioInfo = audioInfoBean
                                sonBean.type = 1
                                datas.add(sonBean)
                            }
                        }
                        // 每个节目末尾额外增加一个条目
                        val sonBean2 = DiscoveryRecommendBean()
                        sonBean2.type = 2
                        sonBean2.programId = programInfo.ID
                        datas.add(sonBean2)
                    }
                    // addData appends after existing rows; loadMoreComplete ends the adapter's
                    // loading state, and pageNow then points at the following page.
                    discoveryAdapter.addData(datas as Collection<DiscoveryRecommendBean>)
                    discoveryAdapter.loadMoreComplete()
                    pageNow++
                    Logger.log("size: ${discoveryAdapter.data.size}")
                } else { //无数据
                    if (pageNow != 1) {
                        discoveryAdapter.loadMoreEnd()
                    }
                }
            }
        }
    }
    /**
     * A failed first page puts the whole layout in state 3, a later page only toasts; either way
     * the spinner stops and a running load-more fails, leaving pageNow so retry asks for the same
     * page.
     */
    private val recommendErrorListener = object : Response.ErrorListener {
        override fun onErrorResponse(e: VolleyError) {
            if (pageNow == 1) {
                loading_layout.state = 3
            } else {
                ToastUtils.showToast("网络异常" + e.message)
            }
            if (swipe_refresh_layout.isRefreshing) {
                swipe_refresh_layout.isRefreshing = false
            }
            if (discoveryAdapter.isLoading) discoveryAdapter.loadMoreFail()
        }
    }
    //轮播相关接口回调
    private val flipResponseListener = object : Response.Listener<String> {
        override fun onResponse(s: String?) {
            // Set before the activity check so the spinner still stops when the fragment is
            // leaving.
            audioFlipDone = true
            if (activity == null || activity!!.isFinishing) return
            if (TextUtils.isEmpty(s)) { //接口服务出现问题
                ToastUtils.showToast("网络异常")
            } else {
                var bean: GuessULikeBean? = null
                try {
                    bean = Gson().fromJson(s, object : TypeToken<GuessULikeBean>() {
                    }.type)
                } catch (each: JsonSyntaxException) {
                }
                // A null data, a negative pageNow or an empty or missing list counts as a failure.
                if (bean == null || bean.state != "1" || bean.data == null || bean.data!!.pageNow < 0 || (bean.data!!.audioInfoList?.isEmpty() ?: true)) {
                    ToastUtils.showToast("网络异常")
                } else {
                    // On success the slots show the new batch and the server's pageNow becomes the
                    // next request's page; on failure audioFlipPage is kept.
                    showGuessLike(bean.data!!.audioInfoList!!)
                    audioFlipPage = bean.data!!.pageNow
                }
            }

        }
    }
    private val flipErrorListener = object : Response.ErrorListener {
        override fun onErrorResponse(e: VolleyError) {
            // Errors also set the flag, so the icon stops at the end of its current turn.
            audioFlipDone = true
            ToastUtils.showToast("网络异常" + e.message)
        }
    }

    fun getTitleLayout(): FrameLayout {
        // fl_title comes from the synthetic view binding, so this needs the fragment's view to
        // exist.
        return fl_title
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_discovery
    }

    /**
     * Spins the change icon one turn per 500 ms, restarting without end, and checks audioFlipDone
     * only as each turn ends, so the icon always completes a turn: a response at 700 ms stops it
     * at 1000 ms, and onAnimationCancel then sets the rotation back to 0.
     */
    private val ivChangeRotateAnimator by lazy {
        val oa = ObjectAnimator.ofFloat(iv_change, "rotation", 0f, 360f).apply {
            duration = 500
            interpolator = LinearInterpolator()
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
        }
        oa.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationRepeat(animation: Animator) {
                // 换一批请求结束后，在转完当前一圈时停止
                if (audioFlipDone) {
                    audioFlipDone = false
                    oa.cancel()
                }
            }

            // Also runs when onDestroyView cancels a running spin.
            override fun onAnimationCancel(animation: Animator?) {
                iv_change.rotation = 0f
            }
        })
        oa
    }

    @RequiresApi(16)
    override fun initView(bundle: Bundle?) {
        // setupViews runs first because it attaches discoveryAdapter and the header that the
        // load's listener fills.
        setupViews()
        loadRecommend()
    }

    @RequiresApi(16)
    private fun setupViews() {
        // State 0 stays until the first response, error or offline check changes it.
        loading_layout.state = 0
        // Registered before any request so the @Subscriber handlers below can receive events;
        // onDestroyView unregisters.
        EventBus.getDefault().register(this)
        swipe_refresh_layout.setColorSchemeColors(ContextCompat.getColor(activity!!, R.color.colorPrimaryDark))
        swipe_refresh_layout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Pull-to-refresh restarts paging. The list itself is replaced only when the
                // response arrives. A pending load-more is dropped, or it would be taken for page 1.
                queue.cancelAll(RequestQueue.RequestFilter { it.tag == this@DiscoveryFragment && it.url.contains("fmAppQuery.do") })
                pageNow = 1
                loadRecommend()
            }
        })
        recycler_view.layoutManager = LinearLayoutManager(context)
        // Each tap on the change area is reported to the event tracker before flipAudio runs.
        headerView.findViewById<View>(R.id.fl_change).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                StatisticsService.onEvent("event_discovery_page_change_button")
                flipAudio()
            }
        })
        val viewPagerIndicatorView = headerView.findViewById<ViewPagerIndicatorView>(R.id.view_pager_indicator_view)
        // Three indicator pages, matching the exactly three comments a first page must carry.
        viewPagerIndicatorView.setCount(3)
        viewPager.addOnPageChangeListener(viewPagerIndicatorView)
        recycler_view.adapter = discoveryAdapter
        // The header sits ahead of the data rows, which is why row notifications add
        // discoveryAdapter.headerLayoutCount.
        discoveryAdapter.addHeaderView(headerView)
        // Binding to recycler_view lets scrolling trigger onLoadMoreRequested.
        discoveryAdapter.setOnLoadMoreListener(this, recycler_view)
        loading_layout.setOnRetryListener(this)
        discoveryAdapter.setOnItemChildClickListener(itemChildClickListener)

    }

    //订阅
    private fun subscribeProgram(programId: String?) {
        // Offline, neither dialog nor request happens, only the toast.
        if (!AppUtils.isNetworkAvailable()) {
            ToastUtils.showToast("请检查网络连接")
            return
        }
        pd.show()
        // The user name is URL-encoded as UTF-8; programId and the user id go in as given, and
        // String.format writes a null programId as null.
        val urlPre = "https://api.fmradio.example/fmAppSubscribeAdd.do?programId=%s&userName=%s&userIdEn=%s"
        val url = String.format(urlPre, programId, URLEncoder.encode(userService.getUserName(), "UTF-8"), userService.getUserIden())
        val indexSubscribeRequest = RequestUtil(Request.Method.GET, url, null, subscribeResponseListener, subscribeErrorListener)
        // Tagged so onDestroyView's cancelAll(this) drops it; the refresh filter targets only
        // fmAppQuery.do, so a refresh leaves it running.
        indexSubscribeRequest.setTag(this)
        queue.add(indexSubscribeRequest)
    }

    @Subscriber(tag = "program_homepage_subscribesuccess")
    fun subscribeSuccesss(programId: String) {
        // Finds the first type 0 row, the only kind holding program details, whose ID matches,
        // marks it subscribed and redraws it; with no match nothing changes.
        var subscribeIndex = -1
        for (i in 0 until discoveryAdapter.data.size) {
            if (discoveryAdapter.data[i].type == 0) {
                if (discoveryAdapter.data[i].programInfo?.ID == programId) {
                    subscribeIndex = i
                    break
                }
            }
        }
        if (subscribeIndex != -1) {
            val programInfo = discoveryAdapter.data[subscribeIndex].programInfo
            programInfo?.FMORDERMAP = 1
            discoveryAdapter.notifyItemChanged(subscribeIndex + discoveryAdapter.headerLayoutCount)
        }
    }

    //处理订阅成功的回调   付费  --》确认订单---》支付成功----》订阅    免费  --》登录成功----》订阅
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The login opened by the row click returns here with requestCode 2; the remembered row's
        // action runs first, then the list reloads from page 1.
        if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode) {
            purchaseOrSubscribeCurrent()
            refreshList("")
        }
    }

    private fun purchaseOrSubscribeCurrent() {
        // Reads the row at selectedPosition, so it relies on the click having set it; a paid
        // program first asks fmAppOrderPurchase.do whether it was bought, a free one goes straight
        // to subscribeProgram.
        val programInfo = discoveryAdapter.data[selectedPosition].programInfo
        if (programInfo?.PAYMENT_FORM == 1) { //付费订阅 先判断是否购买了，如果购买那么只要订阅就行，如果没有购买，那么要跳转到确认订单界面
            val url = "https://api.fmradio.example/fmAppOrderPurchase.do?programId=" + discoveryAdapter.data[selectedPosition].programInfo?.ID + "&userIdEn=" + userService.getUserIden()
            val purchaseRequest = RequestUtil(Request.Method.GET, url, null, purchaseResponseListener, purchaseErrorListener)
            purchaseRequest.setTag(this)
            queue.add(purchaseRequest)
        } else {//免费订阅
            subscribeProgram(discoveryAdapter.data[selectedPosition].programInfo?.ID)
        }
    }

    //获取推荐节目信息
    private fun loadRecommend() {
        // Both listeners compare pageNow with 1 to tell a first load from load-more, so callers
        // set pageNow before calling; offline it shows state 4, stops the refresh spinner and
        // fails a running load-more.
        if (!AppUtils.isNetworkAvailable()) {
            loading_layout.state = 4
            swipe_refresh_layout.isRefreshing = false
            if (discoveryAdapter.isLoading) discoveryAdapter.loadMoreFail()
            return
        }
        val url = "https://api.fmradio.example/fmAppQuery.do?userIdEn=" + userService.getUserIden() + "&pageNow=" + pageNow
        Logger.log("url: $url")
        val recommRequest = StringRequest(url, recommendResponseListener, recommendErrorListener)
        recommRequest.setTag(this)
        queue.add(recommRequest)
    }

    //轮播相关
    private fun flipAudio() {
        audioFlipDone = false
        // The spinner starts only if idle, so repeated taps share one spin while each still sends
        // its own request with the current audioFlipPage.
        if (!ivChangeRotateAnimator.isRunning) ivChangeRotateAnimator.start()
        val flipRequest = StringRequest("https://api.fmradio.example/fmAppAudioFlip.do?pageNow=" + audioFlipPage + "&userIdEn=" + userService.getUserIden(), flipResponseListener, flipErrorListener)
        flipRequest.setTag(this)
        queue.add(flipRequest)
    }

    /**
     * Fills up to three slots in list order; all are hidden first, so a two-item list leaves the
     * third invisible and items past index 2 are ignored. The audition label shows only when
     * CAN_LISTEN is 1 and IS_BUY is 0, and each slot's click opens the player on that audio.
     */
    private fun showGuessLike(audioInfoList: List<AudioInfoBean>) {
        layoutGuessLike1View.visibility = View.INVISIBLE
        layoutGuessLike2View.visibility = View.INVISIBLE
        layoutGuessLike3View.visibility = View.INVISIBLE

        for ((index, bean) in audioInfoList.withIndex()) {
            when (index) {
                0 -> {
                    layoutGuessLike1View.visibility = View.VISIBLE
                    // Glide shows the base module's default image until the cover loads.
                    Glide.with(context).load(bean.AUDIO_IMG_URL).placeholder(com.welnetro.base.R.drawable.default_entry_pic).into(layoutGuessLike1IvFM)
                    layoutGuessLike1TvTitle.text = bean.AUDIO_TITLE
                    if (bean.CAN_LISTEN == 1 && bean.IS_BUY == 0) {
                        tvAudition1.visibility = View.VISIBLE
                    } else {
                        tvAudition1.visibility = View.GONE
                    }
                    layoutGuessLike1View.setOnClickListener {
                        ARouter.getInstance().build("/FM/FMPlayActivity").withString("program_id", bean.PROGRAM_ID).withString("audio_id", bean.ID).navigation()
                    }
                }
                1 -> {
                    layoutGuessLike2View.visibility = View.VISIBLE
                    Glide.with(context).load(bean.AUDIO_IMG_URL).placeholder(com.welnetro.base.R.drawable.default_entry_pic).into(layoutGuessLike2IvFM)
                    layoutGuessLike2TvTitle.text = bean.AUDIO_TITLE
                    if (bean.CAN_LISTEN == 1 && bean.IS_BUY == 0) {
                        tvAudition2.visibility = View.VISIBLE
                    } else {
                        tvAudition2.visibility = View.GONE
                    }
                    layoutGuessLike2View.setOnClickListener {
                        ARouter.getInstance().build("/FM/FMPlayActivity").withString("program_id", bean.PROGRAM_ID).withString("audio_id", bean.ID).navigation()
                    }
                }
                2 -> {
                    if (bean.CAN_LISTEN == 1 && bean.IS_BUY == 0) {
                        tvAudition3.visibility = View.VISIBLE
                    } else {
                        tvAudition3.visibility = View.GONE
                    }
                    layoutGuessLike3View.visibility = View.VISIBLE
                    Glide.with(context).load(bean.AUDIO_IMG_URL).placeholder(com.welnetro.base.R.drawable.default_entry_pic).into(layoutGuessLike3IvFM)
                    layoutGuessLike3TvTitle.text = bean.AUDIO_TITLE
                    layoutGuessLike3View.setOnClickListener {
                        ARouter.getInstance().build("/FM/FMPlayActivity").withString("program_id", bean.PROGRAM_ID).withString("audio_id", bean.ID).navigation()
                    }
                }
            }
        }
    }

    /**
     * Marks the paid program's row subscribed; when no row holds that program, the list reloads
     * from page 1 instead.
     */
    @Subscriber(tag = "pay_success")
    fun paySuccess(programId: String) {
        var index: Int = -1
        for (i in 0 until discoveryAdapter.data.size) {
            if (discoveryAdapter.data[i].type == 0 && discoveryAdapter.data[i].programInfo?.ID == programId) {
                index = i
                break
            }
        }
        if (index != -1) {
            val programInfo = discoveryAdapter.data[index].programInfo
            programInfo?.FMORDERMAP = 1
            discoveryAdapter.notifyItemChanged(index + discoveryAdapter.headerLayoutCount)
        } else {
            pageNow = 1
            loadRecommend()
        }
    }

    /**
     * Clears FMORDERMAP on the matching program row only; its type 1 rows keep the value copied
     * when the page was built.
     */
    @Subscriber(tag = "cancel_subscribe_success")
    fun cancleSubscribe(programId: String) {
        var index: Int = -1
        for (i in 0 until discoveryAdapter.data.size) {
            if (discoveryAdapter.data[i].type == 0 && discoveryAdapter.data[i].programInfo?.ID == programId) {
                index = i
                break
            }
        }
        if (index != -1) {
            val programInfo = discoveryAdapter.data[index].programInfo
            programInfo?.FMORDERMAP = 0
            discoveryAdapter.notifyItemChanged(index + discoveryAdapter.headerLayoutCount)
        }
    }

    /**
     * Same row update as subscribeSuccesss, for the subscribe event from the player page.
     */
    @Subscriber(tag = "program_fmplaypage_subscribesuccess")
    fun subscribeSuccess(programId: String) {
        var subscribeIndex = -1
        for (i in 0 until discoveryAdapter.data.size) {
            if (discoveryAdapter.data[i].type == 0) {
                if (discoveryAdapter.data[i].programInfo?.ID == programId) {
                    subscribeIndex = i
                    break
                }
            }
        }
        if (subscribeIndex != -1) {
            val programInfo = discoveryAdapter.data[subscribeIndex].programInfo
            programInfo?.FMORDERMAP = 1
            discoveryAdapter.notifyItemChanged(subscribeIndex + discoveryAdapter.headerLayoutCount)
        }
    }

    /**
     * The event's string is ignored; reloading from page 1 sends the current user id with the new
     * requests.
     */
    @Subscriber(tag = "logout_success")
    fun refreshList(unused: String) {
        pageNow = 1
        loadRecommend()
    }

    @Subscriber(tag = "login_success")
    fun refreshPage(unused: String) {
        // Reloads from page 1 only when no row action is pending, leaving the reload to that row's
        // flow otherwise; pendingAction ends at 0 either way.
        if (pendingAction == 0) {
            pageNow = 1
            loadRecommend()
        }
        pendingAction = 0
    }

    override fun onDestroyView() {
        // The header is removed because the lazy headerView outlives this view and would otherwise
        // stay attached to the destroyed list.
        if (ivChangeRotateAnimator.isRunning) ivChangeRotateAnimator.cancel()
        recycler_view.adapter = null
        discoveryAdapter.removeAllHeaderView()
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        //fragment与activity脱离之后，就不再处理请求回调事件了
        queue.cancelAll(this)
    }

}
