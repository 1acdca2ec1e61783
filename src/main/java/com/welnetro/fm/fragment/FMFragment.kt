/*
 * Builds the radio discovery page: a scrolling list of programs and their audios under a header
 * holding three "guess you like" slots and a paged comment strip. loadDiscovery fetches one page
 * per call, and discoveryResponseListener flattens each program into a program row, its audio rows
 * and a trailing row before appending them to discoveryAdapter. pageNow, guessPageNow,
 * selectedIndex and pendingAction are shared between the click handler, the Volley listeners, the
 * login result and the EventBus subscribers, so each flow relies on the earlier step having set
 * them. Subscribe and purchase replies, plus bus events from other screens, update a program row's
 * FMORDERMAP and redraw just that row. Every request is tagged with the fragment, so onDestroyView
 * can cancel them all together.
 */
package com.welnetro.fm.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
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
import com.orhanobut.logger.Logger
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.welnetro.base.base.BaseFragment
import com.welnetro.base.service.EventTracker
import com.welnetro.base.service.UserService
import com.welnetro.base.util.ApiJsonObjectRequest
import com.welnetro.base.util.AppUtils
import com.welnetro.base.util.ToastUtils
import com.welnetro.base.util.VolleyUtils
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

import java.net.URLEncoder

import org.json.JSONObject
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

/**
 * Registered under this route path so other modules can open it through ARouter. It implements
 * load-more and loading-retry callbacks that both reuse loadDiscovery with the current pageNow.
 */
@Route(path = "/FM/FMFragment")
class FMFragment : BaseFragment(),BaseQuickAdapter.RequestLoadMoreListener, LoadingLayout.RetryListener{

    /**
     * Inflated once, on first access, against the recycler view without attaching to it. initViews
     * then adds it to the adapter as a header, so every adapter position is offset by
     * headerLayoutCount.
     */
    private val headerView : View by lazy{ layoutInflater.inflate(R.layout.recycler_view_header_discovery,
            view!!.findViewById<RecyclerView?>(R.id.recycler_view), false) }
    /**
     * The three guess-like slots share one child layout, so each slot's image, title and audition
     * label are looked up inside its own slot view rather than from the header.
     */
    private val layoutGuessLike1View : View by lazy {headerView.findViewById<View>(R.id.layout_guess_like_1)}
    private val layoutGuessLike1IvFM : ImageView by lazy{layoutGuessLike1View.findViewById<ImageView?>(R.id.iv_fm)}
    private val tvAudition1 : TextView by lazy{layoutGuessLike1View.findViewById<TextView?>(R.id.tv_can_listen)}
    private val layoutGuessLike1TvTitle : TextView by lazy{layoutGuessLike1View.findViewById<TextView?>(R.id.tv_title)}
    private val layoutGuessLike2View : View by lazy {headerView.findViewById<View>(R.id.layout_guess_like_2)}
    private val tvAudition2 : TextView by lazy{layoutGuessLike2View.findViewById<TextView?>(R.id.tv_can_listen)}
    private val layoutGuessLike2IvFM : ImageView by lazy{layoutGuessLike2View.findViewById<ImageView?>(R.id.iv_fm)}
    private val layoutGuessLike2TvTitle : TextView by lazy{layoutGuessLike2View.findViewById<TextView?>(R.id.tv_title)}
    private val layoutGuessLike3View : View by lazy {headerView.findViewById<View>(R.id.layout_guess_like_3)}
    private val layoutGuessLike3IvFM : ImageView by lazy{layoutGuessLike3View.findViewById<ImageView?>(R.id.iv_fm)}
    private val tvAudition3 : TextView by lazy{layoutGuessLike3View.findViewById<TextView?>(R.id.tv_can_listen)}
    private val layoutGuessLike3TvTitle : TextView by lazy{layoutGuessLike3View.findViewById<TextView?>(R.id.tv_title)}
    /**
     * Pager for the comment strip; it only gets its adapter once the first page of discovery data
     * arrives.
     */
    private val viewPager : ViewPager by lazy{ headerView.findViewById<ViewPager?>(R.id.view_pager)}

    /**
     * Set by the guess listeners to stop the change-icon spin. It is read and cleared on the
     * animator's next repeat, so the icon always finishes a whole turn before stopping.
     */
    private var stopRotate = false


    /**
     * Resolved through ARouter by path and cast; it supplies the login state, user name and the
     * identifier appended to every request URL.
     */
    private val userService by lazy{ ARouter.getInstance().build("/app/UserService").navigation() as UserService }
    private val pd : ProgressDialog by lazy{ ProgressDialog.createProgressDialog(requireActivity())}

    /**
     * Next page requested by the change button. It starts at 2 and is reset to 2 on every page-1
     * reload, because the first set of guess-like items arrives with the discovery response
     * itself.
     */
    private var guessPageNow = 2

    /**
     * 0 means no action is in progress. The click handler sets 1 before subscribing and 2 before
     * opening login; the subscribe listeners and refreshPage reset it to 0.
     */
    private var pendingAction = 0
    /**
     * Index into discoveryAdapter.data, not an adapter position, of the row whose button started a
     * subscribe, purchase or login. The response listeners and onOrderResult read it later.
     */
    private var selectedIndex = -1
    /**
     * Next discovery page to request. It is raised only after a page has been appended, and reset
     * to 1 by pull-to-refresh, logout, login and pay events.
     */
    private var pageNow = 1
    /**
     * Request code passed to the login screen; onActivityResult acts only on this code together
     * with RESULT_OK.
     */
    private val orderRequestCode = 2

    /**
     * Adapter for the header's comment pager. Its comments are set only while empty, so later
     * page-1 reloads keep the first set.
     */
    private val commentAdapter : HotspotPagerAdapter by lazy{ HotspotPagerAdapter() }
    private val discoveryAdapter : DiscoveryRecommendAdapter by lazy{ DiscoveryRecommendAdapter() }

    /**
     * Shared Volley queue. Requests are tagged with this fragment so they can be cancelled in
     * bulk.
     */
    private val queue : RequestQueue by lazy{ VolleyUtils.getRequestQueue() }

    /**
     * Spins the change button's icon one turn every 500 ms for as long as guess-like data is
     * loading. It is built lazily from the current view, so it must first be used while the view
     * exists.
     */
    private val ivChangeRotateAnimator : ObjectAnimator by lazy{
        ObjectAnimator.ofFloat(view!!.findViewById<ImageView?>(R.id.iv_change), "rotation", 0.0f, 360.0f).apply {
            duration = 500
            interpolator = LinearInterpolator()
            // The animation repeats forever; it ends only through the stopRotate check below or
            // through cancel in onDestroyView.
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.RESTART
            addListener(object : AnimatorListenerAdapter() {
                // Checking the flag only at a repeat boundary means the stop always lands at 360°,
                // which looks the same as 0°.
                override fun onAnimationRepeat(animation: Animator) {
                    if (stopRotate) {
                        stopRotate = false
                        cancel()
                    }
                }

                // Any cancel puts the icon back to an upright 0° rotation.
                override fun onAnimationCancel(animation: Animator) {
                    view!!.findViewById<ImageView?>(R.id.iv_change).rotation = 0f
                }
            })
        }
    }

    /**
     * Entry point from BaseFragment: views and listeners are wired first, then the first discovery
     * page is requested with pageNow at 1.
     */
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    override fun initView(savedInstanceState: Bundle?) {
        initViews()
        loadDiscovery()
    }

    /**
     * Puts the loading layout back to state 0, the same value initViews starts with, and reloads
     * the page pageNow currently points at.
     */
    override fun onRetry(retryCount: Int) {
        view!!.findViewById<LoadingLayout>(R.id.loading_layout).state = 0
        loadDiscovery()
    }

    /**
     * Load-more simply requests the page pageNow points at. It advances only after a page has been
     * appended, so a failed page is asked for again.
     */
    override fun onLoadMoreRequested() {
        loadDiscovery()
    }

    override fun getFitsSystemView(): View {
        return  getTitleLayout()
    }

    /**
     * Public so that callers outside the click handler can set or clear the pending action before
     * login_success arrives.
     */
    fun setPendingAction(pendingAction: Int){
        this.pendingAction = pendingAction
    }

    override fun getLayoutId() : Int{
        return R.layout.fragment_fm
    }

    fun getTitleLayout() : FrameLayout{
        return view!!.findViewById(R.id.fl_title)
    }

    /**
     * The login screen, opened from the item click, returns here. On success the stored row is
     * ordered, then the list is reloaded from page 1.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == orderRequestCode){
            // onOrderResult runs before the reload clears and rebuilds data, so it still finds the
            // row stored at selectedIndex.
            onOrderResult()
            refreshList("")
        }
    }

    /**
     * The order here matters. The adapter is attached before the header and load-more listener are
     * added, and the bus registration is undone in onDestroyView.
     */
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    private fun initViews() {
        view!!.findViewById<LoadingLayout>(R.id.loading_layout).state = 0

        // Registers this fragment's @Subscriber methods, so subscribe, pay, login and logout
        // events from other screens reach this list.
        EventBus.getDefault().register(this)

        view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setColorSchemeColors(
               ContextCompat.getColor(requireActivity(), R.color.colorPrimaryDark))
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setOnRefreshListener(object :SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                // Drops any discovery request still pending before resetting to page 1. Otherwise
                // an older page-N reply could be appended after the refresh and advance pageNow.
                queue.cancelAll(RequestQueue.RequestFilter { it.tag == this@FMFragment && it.url.contains("fmAppQuery.do") })
                pageNow = 1
                loadDiscovery()
            }
        })

        view!!.findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(context)

        headerView.findViewById<View>(R.id.fl_change).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                EventTracker.sendEvent("event_discovery_page_change_button")
                refreshGuessLike()
            }
        })

        // The indicator is fixed at three dots, matching the check that page-1 discovery data
        // carries exactly three comments.
        headerView.findViewById<ViewPagerIndicatorView>(R.id.view_pager_indicator_view).also {
            it.setCount(3)
            viewPager.addOnPageChangeListener(it)
        }
        view!!.findViewById<RecyclerView>(R.id.recycler_view).adapter = discoveryAdapter
        discoveryAdapter.addHeaderView(headerView)
        // The adapter calls onLoadMoreRequested when the list scrolls to its end.
        discoveryAdapter.setOnLoadMoreListener(this, view!!.findViewById<RecyclerView?>(R.id.recycler_view))
        view!!.findViewById<LoadingLayout>(R.id.loading_layout).setOnRetryListener(this)
        // Only the tv_state child reacts. The position is used directly as an index into data, and
        // rows are expected to carry programInfo, as the program rows built by the response
        // listener do.
        discoveryAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener{
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                if (view.id == R.id.tv_state) {
                    // A guest is sent to login first (the else branch below); a logged-in user
                    // gets one of three outcomes, depending on FMORDERMAP and PAYMENT_FORM.
                    if (userService.isLogin()) {
                        val programInfo = (discoveryAdapter.data[position] as DiscoveryRecommendBean).programInfo
                        // Scale-up transition that grows from the centre of the tapped button;
                        // both navigations below reuse it.
                        val optionsCompat = ActivityOptionsCompat.makeScaleUpAnimation(view, view.getWidth() / 2, view.getHeight() / 2, 0, 0)
                        // FMORDERMAP 1 is the value every subscribe and purchase success writes.
                        // Such rows open the player on PLAY_AUDIO_ID, and when no audio id is
                        // present a toast is shown instead.
                        when(programInfo?.FMORDERMAP){
                            1 ->{
                                if (TextUtils.isEmpty(programInfo?.PLAY_AUDIO_ID)) {
                                    ToastUtils.showToast("该节目暂无音频,敬请期待...")
                                    return
                                }
                                ARouter.getInstance()
                                        .build("/FM/FMPlayActivity")
                                        .withString("audio_id", programInfo?.PLAY_AUDIO_ID)
                                        .withOptionsCompat(optionsCompat)
                                        .navigation()
                            }
                            else ->{
                                // PAYMENT_FORM 1 goes straight to the order confirmation screen
                                // with the program's id, texts, image and price. Any other value
                                // subscribes in place through requestSubscribe.
                                when(programInfo?.PAYMENT_FORM)
                                {
                                    1->{
                                        ARouter.getInstance()
                                                .build("/FM/ConfirmOrderActivity")
                                                .withString("program_id",programInfo?.ID)
                                                .withString("title",(discoveryAdapter.data[position] as DiscoveryRecommendBean).programInfo?.PROGRAM_TITLE)
                                                .withString("desc",(discoveryAdapter.data[position] as DiscoveryRecommendBean).programInfo?.PROGRAM_BRIEF)
                                                .withString("url", (discoveryAdapter.data[position] as DiscoveryRecommendBean).programInfo?.PROGRAM_IMG_URL)
                                                .withFloat("price", (discoveryAdapter.data[position] as DiscoveryRecommendBean).programInfo?.PROGRAM_PRICE!!)
                                                .withOptionsCompat(optionsCompat)
                                                .navigation()
                                    }
                                    else ->{
                                        if ((discoveryAdapter.data[position] as DiscoveryRecommendBean).programInfo?.FMORDERMAP == 1) {
                                            ToastUtils.showToast("已订阅")
                                            return
                                        }
                                        // The pending action and row index are stored before the
                                        // request, because subscribeResponseListener reads
                                        // selectedIndex to mark the row.
                                        setPendingAction(1)
                                        selectedIndex = position
                                        requestSubscribe((discoveryAdapter.data[position] as DiscoveryRecommendBean).programInfo?.ID)
                                    }
                                }
                            }
                        }
                    } else {
                        // Marks login as pending so refreshPage skips its own reload. The tapped
                        // row is handled afterwards in onActivityResult through onOrderResult.
                        setPendingAction(2)
                        selectedIndex = position
                        userService.openLoginForResult(requireActivity(), orderRequestCode)
                    }
                }
            }
        })
    }

    /**
     * Handles the subscribe reply. The dialog is dismissed and pendingAction is cleared on every
     * reply, and state 0 shows the server's msg without touching the list.
     */
    private val subscribeResponseListener = object : Response.Listener<JSONObject>{
        override fun onResponse(response: JSONObject) {
            pd.dismiss()
            pendingAction = 0
            if (response.optInt("state") == 0){
                ToastUtils.showToast(response.optString("msg"))
                return
            } else if (response.optInt("state") == 1) {
                ToastHelper.showSubscribeSuccess()
            }

            // A state other than 0 marks the row as subscribed, even if it is not 1 and no success
            // toast was shown. The size check keeps the index inside the current data.
            if (discoveryAdapter.data.size > selectedIndex) {
                (discoveryAdapter.data[selectedIndex] as DiscoveryRecommendBean).programInfo?.FMORDERMAP = 1
                // The header occupies the first adapter positions, so index 3 with one header
                // redraws position 4.
                discoveryAdapter.notifyItemChanged(selectedIndex + discoveryAdapter.headerLayoutCount)
            }
        }

    }

    /**
     * Network or parse failure: the same cleanup as a reply, with the Volley message appended to
     * the toast.
     */
    private val subscribeErrorListener = object : Response.ErrorListener{
        override fun onErrorResponse(error: VolleyError) {
            pd.dismiss()
            pendingAction = 0
            ToastUtils.showToast("订阅失败" + error.message)
        }
    }

    /**
     * Handles the purchase check sent by onOrderResult. State 0 shows the server's msg, and
     * otherwise data.isPurchase decides what happens next.
     */
    private val purchaseResponseListener = object : Response.Listener<JSONObject> {
        override fun onResponse(response: JSONObject) {
            if (response.optInt("state") == 0) {
                ToastUtils.showToast(response.optString("msg"))
                return
            }
            val programInfo = (discoveryAdapter.data[selectedIndex] as DiscoveryRecommendBean).programInfo
            // When the program is already bought, only the row is marked and a tip is shown. When
            // it is not, the user is sent to the order confirmation screen with the stored row's
            // details.
            val isBuy = response.optJSONObject("data").optBoolean("isPurchase")
            if (isBuy) {
                ToastHelper.showSubscribedTip(programInfo?.PROGRAM_TITLE)
                if (discoveryAdapter.data.size > selectedIndex) {
                    (discoveryAdapter.data[selectedIndex] as DiscoveryRecommendBean).programInfo?.FMORDERMAP = 1
                    discoveryAdapter.notifyItemChanged(selectedIndex + discoveryAdapter.headerLayoutCount)
                }
            } else {
                ARouter.getInstance()
                        .build("/FM/ConfirmOrderActivity")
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
     * Shows only the error message, with an empty-string prefix so a null message prints as text.
     */
    private val purchaseErrorListener = Response.ErrorListener { error ->
        ToastUtils.showToast("" + error.message)
    }

    /**
     * Subscribes the current user to one program. It returns early with a toast when the network
     * is down, before the progress dialog is shown, so no dismiss is ever needed.
     */
    private fun requestSubscribe(programId: String?) {
        if (!AppUtils.isNetworkAvailable()) {
            ToastUtils.showToast("请检查网络连接")
            return
        }
        pd.show()
        // Only the user name is URL-encoded; programId and the user identifier are appended as
        // they are.
        val url = "http://api.fm.example/fmAppSubscribeAdd.do?programId=" + programId + "&userName=" + URLEncoder.encode(userService.getUserName(), "UTF-8") + "&userIdEn=" + userService.getUserIden()
        val objectRequest = ApiJsonObjectRequest(Request.Method.GET, url, null, subscribeResponseListener, subscribeErrorListener)
        objectRequest.setTag(this)
        queue.add(objectRequest)
    }

    /**
     * Bus event carrying a program id. The loop finds the first program row (type 0) with that ID,
     * marks it subscribed and redraws it; other row types are skipped. For example, data [A,
     * audio, more, B] with id B gives i = 3.
     */
    @Subscriber(tag = "program_homepage_subscribesuccess")
    fun subscribeSuccesss(programId: String) {
        var i = 0
        val n = discoveryAdapter.data.size
        while (i < n) {
            if ((discoveryAdapter.data[i] as DiscoveryRecommendBean).type == 0) {
                val programInfo = (discoveryAdapter.data[i] as DiscoveryRecommendBean).programInfo
                if (programInfo?.ID == programId) {
                    break
                }
            }
            i++
        }
        // -1 when no program matches
        if (i >= n) {
            i = -1
        }
        if (i != -1) {
            (discoveryAdapter.data[i] as DiscoveryRecommendBean).programInfo?.FMORDERMAP = 1
            discoveryAdapter.notifyItemChanged(i + discoveryAdapter.headerLayoutCount)
        }
    }

    /**
     * Parses one discovery page and appends it. The spinner is stopped first, and the reply is
     * dropped once the host activity is gone or finishing.
     */
    private val discoveryResponseListener = object : Response.Listener<String>{
        override fun onResponse(response: String?) {
            view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setRefreshing(false)
            activity ?: return
            if (activity != null && activity!!.isFinishing) {
                return
            }
            if (TextUtils.isEmpty(response)) {
                if (discoveryAdapter.isLoading) {
                    discoveryAdapter.loadMoreFail()
                }
                ToastUtils.showToast("网络异常")
                return
            }
            var discoveryMainBean:DiscoveryBean?=null
            try {
                // Malformed JSON leaves the bean null, which the state check below then handles
                // like any failed reply.
                discoveryMainBean = Gson().fromJson(response?:"",
                        object : TypeToken<DiscoveryBean>() {}.type)
            }catch (e:JsonSyntaxException){
            }
            // A state other than "1" on page 1 with incomplete data, meaning no audio list, not
            // exactly three comments or no programs, puts the loading layout into state 3 and
            // stops. A failed load-more is reported as failed and stops; any other case falls
            // through to the checks below.
            if (discoveryMainBean?.state != "1") {
                if (pageNow == 1) {
                    if (discoveryMainBean?.data == null || discoveryMainBean.data?.audioInfo == null
                            || discoveryMainBean.data?.audioInfo?.audioInfoList!!.isEmpty()
                            || discoveryMainBean.data?.audioCommentInfo == null
                            || discoveryMainBean.data?.audioCommentInfo!!.size != 3
                            || discoveryMainBean.data?.programInfo == null
                            || discoveryMainBean.data?.programInfo!!.isEmpty()) {
                        ToastUtils.showToast("网络异常")
                        view!!.findViewById<LoadingLayout>(R.id.loading_layout).state = 3
                        return
                    }
                }
                ToastUtils.showToast("网络异常")
                if (discoveryAdapter.isLoading) {
                    discoveryAdapter.loadMoreFail()
                    return
                }
            }
            // A reply with no programs ends paging on later pages. On page 1 it leaves the list as
            // it is.
            if (discoveryMainBean?.data == null || discoveryMainBean.data?.programInfo == null
                    || discoveryMainBean.data?.programInfo!!.isEmpty()) {
                if (pageNow != 1) {
                    discoveryAdapter.loadMoreEnd()
                }
                return
            }
            // From here the page is valid. Loading state 1 is set before any rows are added.
            view!!.findViewById<LoadingLayout>(R.id.loading_layout).state = 1
            // Page 1 replaces everything: old rows are cleared, the guess-like paging is reset and
            // the header slots are bound from this reply.
            if (pageNow == 1) {
                if (!discoveryAdapter.data.isEmpty()) {
                    discoveryAdapter.data.clear()
                    discoveryAdapter.notifyDataSetChanged()
                }
                guessPageNow = 2
                if (discoveryMainBean.data?.audioInfo != null && discoveryMainBean.data?.audioInfo?.audioInfoList!!.isNotEmpty()) {
                    bindGuessLike(discoveryMainBean.data?.audioInfo?.audioInfoList!!)
                }
                if (commentAdapter.comments == null || commentAdapter.comments!!.isEmpty()) {
                    commentAdapter.comments = discoveryMainBean.data?.audioCommentInfo
                    viewPager.adapter = commentAdapter
                }
            }
            // Each program becomes type 0, each of its audios type 1, and a closing type 2 row
            // holding the program id. A program with two audios therefore adds four rows.
            val beans: java.util.ArrayList<DiscoveryRecommendBean> = java.util.ArrayList()
            for ( item in discoveryMainBean.data?.programInfo!!) {
                val mainBean = DiscoveryRecommendBean()
                mainBean.programInfo = (item)
                mainBean.type = 0
                beans.add(mainBean)
                if (item.audioInfoList != null && item.audioInfoList!!.isNotEmpty()) {
                    for (j in item.audioInfoList!!.indices) {
                        val audioBean = DiscoveryRecommendBean()
                        val audio = item.audioInfoList!![j]
                        // Under PAYMENT_FORM 1, once the program is subscribed, only its first
                        // audio is flagged isNew.
                        if ((mainBean.programInfo?.PAYMENT_FORM == 1) && mainBean.programInfo?.FMORDERMAP == 1 && j == 0){
                            audio?.isNew = 1
                        }
                        // Each audio copies its program's subscription and payment values, so
                        // audio rows can be drawn without looking up their parent row.
                        audio?.FMORDERMAP = (mainBean.programInfo?.FMORDERMAP)
                        audio?.PAYMENT_FORM = mainBean.programInfo?.PAYMENT_FORM
                        audioBean.audioInfo = audio
                        audioBean.type = 1
                        beans.add(audioBean)
                    }
                }
                val moreBean = DiscoveryRecommendBean()
                moreBean.type = 2
                moreBean.programId = item.ID
                beans.add(moreBean)
            }
            // Rows are appended in one batch, load-more is marked complete, and pageNow moves on
            // only after a page has actually been added.
            discoveryAdapter.addData(beans)
            discoveryAdapter.loadMoreComplete()
            pageNow++
            Logger.d("size: " + discoveryAdapter.data.size)
        }
    }

    /**
     * Page 1 failures put the loading layout into state 3 for retry; later pages only show a
     * toast. Both cases stop the spinner and fail any running load-more.
     */
    private val discoveryErrorListener = object : Response.ErrorListener{
        override fun onErrorResponse(error: VolleyError) {
            if (pageNow == 1) {
                view!!.findViewById<LoadingLayout>(R.id.loading_layout).state = 3
            } else {
                ToastUtils.showToast("网络异常" + error.message)
            }
            if (view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing) {
              view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setRefreshing(false)
            }
            if (discoveryAdapter.isLoading) {
                discoveryAdapter.loadMoreFail()
            }
        }
    }


    /**
     * Called after a successful login for the row at selectedIndex. Paid programs (PAYMENT_FORM 1)
     * are checked for purchase first, while others go straight to requestSubscribe.
     */
    private fun onOrderResult() {
        val programInfo = (discoveryAdapter.data[selectedIndex] as DiscoveryRecommendBean).programInfo
        if (programInfo?.PAYMENT_FORM == 1) {
            val url = "http://api.fm.example/fmAppOrderPurchase.do" +
                    "?programId=" +
                    (discoveryAdapter.data[selectedIndex] as DiscoveryRecommendBean).programInfo?.ID +
                    "&userIdEn=" +
                    userService.getUserIden()
            val objectRequest = ApiJsonObjectRequest(Request.Method.GET, url, null, purchaseResponseListener, purchaseErrorListener)
            objectRequest.setTag(this)
            queue.add(objectRequest)
        } else {
            requestSubscribe((discoveryAdapter.data[selectedIndex] as DiscoveryRecommendBean).programInfo?.ID)
        }
    }

    /**
     * Same search as the subscribe events. When the paid program is not in the list, the whole
     * list is reloaded from page 1 instead.
     */
    @Subscriber(tag = "pay_success")
    fun paySuccess(programId: String) {
        var i = 0
        val n = discoveryAdapter.data.size
        while (i < n) {
            if ((discoveryAdapter.data[i] as DiscoveryRecommendBean).type == 0) {
                val programInfo = (discoveryAdapter.data[i] as DiscoveryRecommendBean).programInfo
                if (programInfo?.ID == programId) {
                    break
                }
            }
            i++
        }
        if (i >= n) {
            i = -1
        }

        if (i != -1) {
            (discoveryAdapter.data[i] as DiscoveryRecommendBean).programInfo?.FMORDERMAP = 1
            discoveryAdapter.notifyItemChanged(i + discoveryAdapter.headerLayoutCount)
        } else {
            pageNow = 1
            loadDiscovery()
        }
    }

    /**
     * Reverses a subscription: the matching program row gets FMORDERMAP 0 and is redrawn. An
     * unknown id does nothing.
     */
    @Subscriber(tag = "cancel_subscribe_success")
    fun cancleSubscribe(programId: String) {
        var i = 0
        val n = discoveryAdapter.data.size
        while (i < n) {
            if ((discoveryAdapter.data[i] as DiscoveryRecommendBean).type == 0) {
                val programInfo = (discoveryAdapter.data[i] as DiscoveryRecommendBean).programInfo
                if (programInfo?.ID == programId) {
                    break
                }
            }
            i++
        }
        if (i >= n) {
            i = -1
        }

        if (i != -1) {
            (discoveryAdapter.data[i] as DiscoveryRecommendBean).programInfo?.FMORDERMAP = 0
            discoveryAdapter.notifyItemChanged(i + discoveryAdapter.headerLayoutCount)
        }
    }

    /**
     * Requests the page pageNow points at. Without a network connection it sets loading state 4,
     * stops the spinner, fails any load-more and sends nothing.
     */
    private fun loadDiscovery() {
        if (!AppUtils.isNetworkAvailable()) {
            view!!.findViewById<LoadingLayout>(R.id.loading_layout).state = 4
            view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setRefreshing(false)
            if (discoveryAdapter.isLoading) {
                discoveryAdapter.loadMoreFail()
            }
            return
        }
        val url = "http://api.fm.example/fmAppQuery.do" + "?userIdEn=" + userService.getUserIden() + "&pageNow=" + pageNow
        Logger.d("url: $url")
        val request = StringRequest(url, discoveryResponseListener, discoveryErrorListener)
        // The tag lets onRefresh and onDestroyView find and cancel this request.
        request.setTag(this)
        queue.add(request)
    }

    /**
     * Same search and update as subscribeSuccesss, but for the event sent under the play-page tag.
     */
    @Subscriber(tag = "program_fmplaypage_subscribesuccess")
    fun subscribeSuccess(programId: String) {
        var i = 0
        val n = discoveryAdapter.data.size
        while (i < n) {
            if ((discoveryAdapter.data[i] as DiscoveryRecommendBean).type == 0) {
                val programInfo = (discoveryAdapter.data[i] as DiscoveryRecommendBean).programInfo
                if (programInfo?.ID == programId) {
                    break
                }
            }
            i++
        }
        if (i >= n) {
            i = -1
        }

        if (i != -1) {
            (discoveryAdapter.data[i] as DiscoveryRecommendBean).programInfo?.FMORDERMAP = 1
            discoveryAdapter.notifyItemChanged(i + discoveryAdapter.headerLayoutCount)
        }
    }

    /**
     * Logout, and a successful login result, both rebuild the list from page 1; the string
     * argument is ignored.
     */
    @Subscriber(tag = "logout_success")
    fun refreshList(unused:String) {
        pageNow = 1
        loadDiscovery()
    }

    /**
     * A login started by the item click (pendingAction 2) skips this reload, because
     * onActivityResult already reloads. Either way the pending action is cleared.
     */
    @Subscriber(tag = "login_success")
    fun refreshPage(unused:String) {
        if (pendingAction == 0) {
            pageNow = 1
            loadDiscovery()
        }
        pendingAction = 0
    }

    /**
     * Spins the icon (without restarting a spin already running) and asks for the next guess-like
     * page. The listeners raise stopRotate, so the spin ends on success or on failure.
     */
    private fun refreshGuessLike() {
        if (!ivChangeRotateAnimator.isRunning) {
            ivChangeRotateAnimator.start()
        }
        val request = StringRequest(
                "http://api.fm.example/fmAppAudioFlip.do" + "?pageNow=" + guessPageNow + "&userIdEn=" + userService.getUserIden(),
                guessResponseListener,
                guessErrorListener)
        request.setTag(this)
        queue.add(request)
    }

    private val guessResponseListener = object : Response.Listener<String> {
        override fun onResponse(response: String?) {
            // The spin is told to stop first, so it ends even when the reply is dropped below.
            stopRotate = true
            activity ?: return
            if ( activity?.isFinishing ?: false) {
                return
            }
            val result: String? = response
            if (TextUtils.isEmpty(result)) {
                ToastUtils.showToast("网络异常")
                return
            }
            var mainBean: GuessULikeBean? = null
            try {
                mainBean = Gson().fromJson(response, object : TypeToken<GuessULikeBean>() {}.type)
            }catch (e:JsonSyntaxException){}

            // A missing bean, a state other than "1", a negative or missing pageNow, or an empty
            // list only shows a toast and leaves guessPageNow unchanged, so the same page is asked
            // for again.
            if (mainBean == null || mainBean.state != "1" || mainBean.data == null ||
                    (mainBean.data?.pageNow ?: -1) < 0 || (mainBean.data?.audioInfoList?.isEmpty() ?: true)) {
                ToastUtils.showToast("网络异常")
            }else{
                bindGuessLike(mainBean.data?.audioInfoList!!)
                // The server's pageNow becomes the next request, with 2 used when the field is
                // missing.
                guessPageNow = mainBean.data?.pageNow ?: 2
            }
        }
    }

    private val guessErrorListener = object : Response.ErrorListener{
        override fun onErrorResponse(error: VolleyError) {
            stopRotate = true

            ToastUtils.showToast("网络异常" + error.message)
        }
    }

    /**
     * Fills the header's three slots from the first three items, and ignores any further items.
     */
    private fun bindGuessLike(audioInfoList: List<AudioInfoBean>) {

        // Hiding all slots first leaves unused ones hidden. Two items show slots 1 and 2 and leave
        // slot 3 invisible.
        layoutGuessLike1View.visibility = View.INVISIBLE
        layoutGuessLike2View.visibility = View.INVISIBLE
        layoutGuessLike3View.visibility = View.INVISIBLE

        for ((i, audioInfo) in audioInfoList.withIndex()) {
            when (i) {
                0 -> {
                    layoutGuessLike1View.visibility = View.VISIBLE
                    Glide.with(context).load(audioInfo.AUDIO_IMG_URL)
                            .placeholder(com.welnetro.base.R.drawable.default_entry_pic).into(
                                    layoutGuessLike1IvFM)
                    layoutGuessLike1TvTitle.text = audioInfo.AUDIO_TITLE
                    // The audition label shows only for an audio that can be listened to and has
                    // not been bought (CAN_LISTEN 1 and IS_BUY 0). The same rule applies in every
                    // slot.
                    if ((audioInfo.CAN_LISTEN == 1) && (audioInfo.IS_BUY == 0)) {
                        tvAudition1.visibility = View.VISIBLE
                    } else {
                        tvAudition1.visibility = View.GONE
                    }
                    // The listener captures this item, so each rebind replaces the slot's target
                    // with the newly bound audio.
                    layoutGuessLike1View.setOnClickListener {
                        ARouter.getInstance().build("/FM/FMPlayActivity")
                                .withString("program_id", audioInfo.PROGRAM_ID)
                                .withString("audio_id", audioInfo.ID)
                                .navigation()
                    }
                }
                1 -> {
                    layoutGuessLike2View.visibility = View.VISIBLE
                    Glide.with(context).load(audioInfo.AUDIO_IMG_URL)
                            .placeholder(com.welnetro.base.R.drawable.default_entry_pic).into(layoutGuessLike2IvFM)
                    layoutGuessLike2TvTitle?.setText(audioInfo.AUDIO_TITLE)
                    if (audioInfo.CAN_LISTEN == 1 && audioInfo.IS_BUY == 0) {
                        tvAudition2.setVisibility(View.VISIBLE)
                    } else {
                        tvAudition2.setVisibility(View.GONE)
                    }
                    layoutGuessLike2View.setOnClickListener {
                        ARouter.getInstance().build("/FM/FMPlayActivity")
                                .withString("program_id", audioInfo.PROGRAM_ID)
                                .withString("audio_id", audioInfo.ID)
                                .navigation()
                    }
                }
                2 -> {
                    if ((audioInfo.CAN_LISTEN == 1) && (audioInfo.IS_BUY == 0)) {
                        tvAudition3.visibility = View.VISIBLE
                    } else {
                        tvAudition3.visibility = View.GONE
                    }
                    layoutGuessLike3View.visibility = View.VISIBLE
                    Glide.with(context).load(audioInfo.AUDIO_IMG_URL)
                            .placeholder(com.welnetro.base.R.drawable.default_entry_pic).into(layoutGuessLike3IvFM)
                    layoutGuessLike3TvTitle?.text = (audioInfo.AUDIO_TITLE)
                    layoutGuessLike3View!!.setOnClickListener {
                        ARouter.getInstance().build("/FM/FMPlayActivity")
                                .withString("program_id", audioInfo.PROGRAM_ID)
                                .withString("audio_id", audioInfo.ID)
                                .navigation()
                    }
                }
            }
        }
    }

    /**
     * Tears down in a fixed order: stop the animation, detach the adapter and its header, then
     * unregister from the bus and cancel tagged requests.
     */
    override fun onDestroyView() {
        ivChangeRotateAnimator.cancel()
        stopRotate = false
        view!!.findViewById<RecyclerView>(R.id.recycler_view).adapter = null
        discoveryAdapter.removeAllHeaderView()
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        // Volley delivers no callback for a cancelled request, so no listener runs its view!!
        // lookups after the view is gone.
        queue.cancelAll(this)
    }
}
