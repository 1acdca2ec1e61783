/*
 * Shows the user's subscribed programs in a paged list with pull-to-refresh, load-more and a retry
 * layout. loadSubscribeList requests page currentPage. handleListResponse parses subscribeList
 * into SubscribeBean rows, clears the adapter on page 1, appends the rows and advances
 * currentPage. Item-child clicks open the program screen or the player, or cancel a subscription.
 * A successful cancel removes the row and posts its id on EventBus under
 * "cancel_subscribe_success". Every request is tagged with this activity, so refresh, retry and
 * destroy can cancel all pending requests at once.
 */
package com.welnetro.fm.activity

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welnetro.base.base.BaseActivity
import com.welnetro.base.service.UserService
import com.welnetro.base.util.ApiJsonObjectRequest
import com.welnetro.base.util.AppUtils
import com.welnetro.base.util.ToastUtils
import com.welnetro.base.util.VolleyUtils
import com.welnetro.base.view.LoadingLayout
import com.welnetro.fm.R
import com.welnetro.fm.adapter.SubscribeAdapter
import com.welnetro.fm.bean.SubscribeBean
import com.welnetro.fm.view.ToastHelper
import kotlinx.android.synthetic.main.activity_my_subscription.*
import org.json.JSONObject
import org.simple.eventbus.EventBus
import java.net.URLEncoder

/**
 * 我的订阅
 */
@Route(path = "/FM/MySubscriptionActivity")
class MySubscriptionActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.RequestLoadMoreListener,
        LoadingLayout.RetryListener {
    private val subscribeAdapterLazy = lazy { SubscribeAdapter() }
    private val requestQueueLazy = lazy { VolleyUtils.getRequestQueue() }
    private var currentPage = 1
    /**
     * Resolved through the ARouter path on first use; it supplies the user name and id values
     * placed in every request URL.
     */
    private val userServiceLazy = lazy {
        ARouter.getInstance().build("/app/UserService").navigation() as UserService
    }

    /**
     * Set on click, then recomputed in the cancel response by matching BUSINESS_ID, so the removed
     * row is the one with that id even if the list changed meanwhile.
     */
    private var currentPosition = -1//记录取消订阅条目

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
        // The new screen scales up from the centre of the clicked view; for a 200x80 view it
        // starts at (100, 40) with zero size.
        val scaleUpAnimationOptions = ActivityOptionsCompat.makeScaleUpAnimation(
                view, view.width / 2, view.height / 2, 0, 0)
        when (view.id) {
            R.id.iv_program, R.id.tv_program_name, R.id.tv_program_desc -> {
                val programId: String?
                if (TextUtils.isEmpty(subscribeAdapter.data[position].BUSINESS_ID)) {
                    programId = 1.toString()
                } else {
                    programId=subscribeAdapter.data[position].BUSINESS_ID
                }
                ARouter.getInstance().build("/FM/FMProgramActivity")
                        .withString("program_id", programId)
                        .withOptionsCompat(scaleUpAnimationOptions)
                        .navigation()
            }
            R.id.tv_listen -> {
                // Without an AUDIO_ID only a toast is shown and no screen opens.
                if (TextUtils.isEmpty(subscribeAdapter.data[position].AUDIO_ID)) {
                    ToastUtils.showToast("该节目暂无音频，敬请期待...")
                    return
                }
                ARouter.getInstance().build("/FM/FMPlayActivity")
                        .withString("audio_id", subscribeAdapter.data[position].AUDIO_ID)
                        .withOptionsCompat(scaleUpAnimationOptions)
                        .navigation()
            }
            R.id.tv_cancel_subscribe -> {
                currentPosition = position
                cancelSubscribe(subscribeAdapter.data[position].BUSINESS_ID)
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_subscription)
        initViews()
        loadSubscribeList()
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    private fun initViews() {
        updateTitle("我的订阅", true)
        loading_layout.state = 0
        val context: Context = this
        recycler_view.layoutManager = LinearLayoutManager(context)
        recycler_view.adapter = subscribeAdapter
        subscribeAdapter.onItemChildClickListener = this
        subscribeAdapter.setOnLoadMoreListener(this, recycler_view)
        loading_layout.setOnRetryListener(this)
        swipe_refresh_layout.setColorSchemeColors(ContextCompat.getColor(context, R.color.colorPrimaryDark))
        swipe_refresh_layout.setOnRefreshListener(this)
    }

    override fun onRefresh() {
        // Dropping pending requests tagged with this activity keeps a stale page from being
        // appended after the reset to page 1.
        requestQueue.cancelAll(this)
        currentPage = 1
        loadSubscribeList()
    }


    //取消订阅请求
    private fun cancelSubscribe(programId: String?) {
        if (!isNetworkConnected) {
            ToastUtils.showToast("请检查网络连接")
            return
        }
        // Only the user name is URL-encoded as UTF-8; programId and userIdEn are inserted as they
        // are.
        val url = "http://api.service.example/fmAppSubscribeCancel.do?programId=$programId&userName=${URLEncoder.encode(userService.getUserName(), "UTF-8")}&userIdEn=${userService.getUserIden()}"
        val apiJsonObjectRequest = ApiJsonObjectRequest(Request.Method.GET, url,
                null, Response.Listener<JSONObject> { obj ->
            currentPosition = subscribeAdapter.data.indexOfFirst { it.BUSINESS_ID == programId }
            handleCancelResponse(obj)
        }, cancelErrorListener)
        apiJsonObjectRequest.tag = this
        requestQueue.add(apiJsonObjectRequest)
    }

    //取消订阅
    private val cancelErrorListener = Response.ErrorListener { e -> ToastUtils.showToast("取消失败" + e.message) }

    private fun handleCancelResponse(obj: JSONObject) {
        // Any state other than 1 shows the server's msg and keeps the row.
        if (obj.optInt("state") != 1) {
            ToastUtils.showToast(obj.optString("msg"))
            return
        }
        if (currentPosition !in subscribeAdapter.data.indices) return
        val programId = subscribeAdapter.data[currentPosition].BUSINESS_ID
        subscribeAdapter.remove(currentPosition)
        ToastHelper.showUnsubscribeSuccess()
        EventBus.getDefault().post(programId, "cancel_subscribe_success")
        // Removing the last row switches the layout to state 2, the same state an empty first page
        // uses.
        if (subscribeAdapter.data == null || subscribeAdapter.data.size == 0)
            loading_layout.state = 2
    }

    //关注节目列表
    private fun loadSubscribeList() {
        // When offline, the layout goes to state 4 and the spinner stops; on later pages load-more
        // is also marked failed so its footer can be retried.
        if (!AppUtils.isNetworkAvailable()) {
            loading_layout.state = 4
            swipe_refresh_layout.isRefreshing = false
            if (currentPage != 1) subscribeAdapter.loadMoreFail()
            return
        }
        // pageNow starts at 1 and grows only after a non-empty page succeeds.
        val url = "http://api.service.example/fmAppSubscribeList.do?pageNow=$currentPage&userIdEn=${userService.getUserIden()}"
        val apiJsonObjectRequest = ApiJsonObjectRequest(Request.Method.GET, url,
                null, listSuccessListener, listErrorListener)
        apiJsonObjectRequest.tag = this
        requestQueue.add(apiJsonObjectRequest)
    }

    private val listSuccessListener = Response.Listener<JSONObject> { obj -> handleListResponse(obj) }
    /**
     * currentPage is left unchanged on error, so the next load-more requests the same page again;
     * page 1 falls back to state 2.
     */
    private val listErrorListener = Response.ErrorListener {
        if (swipe_refresh_layout.isRefreshing) {
            swipe_refresh_layout.isRefreshing = false
        }
        if (currentPage == 1)
            loading_layout.state = 2
        else
            subscribeAdapter.loadMoreFail()
    }

    private fun handleListResponse(response: JSONObject) {
        if (swipe_refresh_layout.isRefreshing) {
            swipe_refresh_layout.isRefreshing = false
        }
        // A non-1 state gives state 3 on page 1, or a failed load-more on later pages.
        if (response.optInt("state") != 1) {
            if (currentPage == 1)
                loading_layout.state = 3
            else
                subscribeAdapter.loadMoreFail()
            return
        }
        val dataArray = response.optJSONObject("data")
        // A missing data object is treated as an empty page: state 2 on page 1, or the end of
        // load-more on later pages.
        if (dataArray == null || TextUtils.isEmpty(dataArray.toString())) {
            if (currentPage == 1)
                loading_layout.state = 2
            else
                subscribeAdapter.loadMoreEnd()
            return
        }
        val subscriptionList = dataArray.optJSONArray("subscribeList")
        if (subscriptionList == null || subscriptionList.length() == 0) {
            if (currentPage == 1)
                loading_layout.state = 2
            else
                subscribeAdapter.loadMoreEnd()
            return
        }
        // The TypeToken keeps the List<SubscribeBean> element type, so Gson builds SubscribeBean
        // objects rather than generic maps.
        val subscribeBeanList = Gson().fromJson<List<SubscribeBean>>(subscriptionList.toString(), object : TypeToken<List<SubscribeBean>>() {

        }.type)
        // On page 1 the existing rows are cleared before appending, so a refresh replaces the list
        // instead of duplicating it.
        if (currentPage == 1&&subscribeAdapter.data != null&&subscribeAdapter.data.size>0) {
           subscribeAdapter.data.clear()
           subscribeAdapter.notifyDataSetChanged()
        }
        subscribeAdapter.addData(subscribeBeanList)
        //判断是否可以加载更多
        if (subscribeBeanList.size < 10) {
            subscribeAdapter.loadMoreEnd()
        } else {
            subscribeAdapter.loadMoreComplete()
        }
        // Advances so the next load-more requests the following page; state 1 shows the list.
        currentPage++
        loading_layout.state = 1
    }

    /**
     * Retry resets to page 1 the same way a refresh does.
     */
    override fun onRetry(i: Int) {
        requestQueue.cancelAll(this)
        currentPage = 1
        loadSubscribeList()
    }

    override fun onLoadMoreRequested() {
        // Uses currentPage as already advanced by the last successful page.
        loadSubscribeList()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the tagged requests stops their listeners from touching this activity's views
        // after it is destroyed.
        requestQueue.cancelAll(this)
    }

    private val requestQueue: RequestQueue
        get() = requestQueueLazy.value


    private val userService: UserService
        get() = userServiceLazy.value

    private val subscribeAdapter: SubscribeAdapter
        get() = subscribeAdapterLazy.value
}
