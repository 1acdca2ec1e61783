/*
 * Shows the signed-in user's orders as a paged list with pull-to-refresh, load-more and
 * full-screen loading states. loadOrders sends a GET request for currentPage, tagged with the
 * activity. The shared responseListener and errorListener send the result either to the
 * full-screen layout (first page) or to the adapter's load-more footer (later pages). Refresh and
 * retry cancel tagged requests and restart at page 1, while load-more continues from the stored
 * page. A "pay_success" event bus message updates one row in place or reloads the list. The bus
 * registration made in initViews is released in onDestroy.
 */
package com.welnetro.fm.activity

import android.graphics.Color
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
import com.android.volley.Response
import com.android.volley.VolleyError
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welnetro.base.base.BaseActivity
import com.welnetro.base.service.UserService
import com.welnetro.base.util.ApiJsonObjectRequest
import com.welnetro.base.util.ToastUtils
import com.welnetro.base.util.UiUtils
import com.welnetro.base.util.VolleyUtils
import com.welnetro.base.view.DividerItemDecoration
import com.welnetro.base.view.LoadingLayout
import com.welnetro.fm.R
import com.welnetro.fm.adapter.OrderCenterAdapter
import com.welnetro.fm.bean.OrderInfoBean
import kotlinx.android.synthetic.main.activity_order_center.*
import org.json.JSONObject
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

@Route(path = "/FM/OrderCenterActivity")
class OrderCenterActivity : BaseActivity() ,
        SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.RequestLoadMoreListener , LoadingLayout.RetryListener{

    /**
     * Assigned in initViews, which onCreate runs before the first loadOrders, so the listeners
     * never see it uninitialised.
     */
    lateinit var orderAdapter: OrderCenterAdapter
    private val requestQueue by lazy { VolleyUtils.getRequestQueue() }
    private val userService by lazy {  ARouter.getInstance().build("/app/UserService").navigation() as UserService }
    /**
     * Next page to request. It advances only after a non-empty successful page, and a value of 1
     * decides whether failures go to the full-screen layout or to the adapter footer.
     */
    var currentPage = 1

    private val responseListener = object : Response.Listener<JSONObject> {
        override fun onResponse(response: JSONObject?) {
            // The non-null assertion throws if the listener is handed a null response.
            handleResponse(response!!)
        }

        private fun handleResponse(json: JSONObject) {
            if (swipe_refresh_layout.isRefreshing) {
                swipe_refresh_layout.isRefreshing = false
            }
            // A missing "state" key reads as 0 through optInt, so it also counts as a failure
            // here.
            if (json.optInt("state") != 1) {
                if (currentPage == 1) {
                    // error state
                    loading_layout.state = 3
                } else {
                    ToastUtils.showToast("加载失败")
                    orderAdapter.loadMoreFail()
                }
                return
            }

            val dataObj = json.optJSONObject("data")
            // A missing "data" object is handled the same way as an empty list.
            if (dataObj == null || TextUtils.isEmpty(dataObj.toString())) {
                if (currentPage == 1) {
                    // empty state
                    loading_layout.state = 2
                } else {
                    orderAdapter.loadMoreEnd()
                }
                return
            }
            val array = dataObj.optJSONArray("dataList")
            if (array == null || array.length() == 0) {
                if (currentPage == 1) {
                    loading_layout.state = 2
                } else {
                    orderAdapter.loadMoreEnd()
                }
                return
            }
            // The TypeToken keeps the generic List element type, so Gson builds OrderInfoBean
            // objects rather than maps.
            val orderList = Gson().fromJson<List<OrderInfoBean>>(array.toString(),object:TypeToken<List<OrderInfoBean>>(){}.type)
            // Page 1 means a first load, refresh or retry, so old rows are dropped first and the
            // new page replaces the list instead of being appended to it.
            if (currentPage == 1){
                if (orderAdapter.data.size > 0){
                    orderAdapter.data.clear()
                    orderAdapter.notifyDataSetChanged()
                }
            }
            orderAdapter.addData(orderList)
            // Ten rows is taken as a full page. For example, 7 rows calls loadMoreEnd and stops
            // further requests, while 10 rows calls loadMoreComplete and allows the next page.
            if (orderList.size < 10){
                orderAdapter.loadMoreEnd()
            }else{
                orderAdapter.loadMoreComplete()
            }
            // content state
            loading_layout.state = 1
            // The page only advances here, so a failed or empty page is requested again with the
            // same number.
            currentPage++
        }
    }


    /**
     * A transport or HTTP failure follows the same page-1 versus later-page split as a bad state,
     * but shows no toast.
     */
    private val errorListener: Response.ErrorListener = object : Response.ErrorListener {
        override fun onErrorResponse(error: VolleyError?) {
            if (swipe_refresh_layout.isRefreshing){
                swipe_refresh_layout.isRefreshing = false
            }
            if (currentPage == 1){
                loading_layout.state = 3
            }else{
                orderAdapter.loadMoreFail()
            }
        }

    }

    override fun onRetry(index: Int) {
        // Cancelling by the activity tag drops in-flight page requests, so a late response cannot
        // land after the page counter has been reset.
        requestQueue.cancelAll(this@OrderCenterActivity)
        currentPage = 1
        loadOrders()
    }

    override fun onRefresh() {
        requestQueue.cancelAll(this@OrderCenterActivity)
        currentPage = 1
        loadOrders()
    }

    /**
     * There is no cancel and no reset here: the request uses whatever page the last successful
     * response left.
     */
    override fun onLoadMoreRequested() {
        loadOrders()
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_center)
        initViews()
        // Must follow initViews, because the response handlers use the adapter and views that
        // initViews sets up.
        loadOrders()
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    private fun initViews() {
        updateTitle("订单中心",true)
        EventBus.getDefault().register(this)
        recycler_view.layoutManager = LinearLayoutManager(this@OrderCenterActivity)
        val itemDecoration = DividerItemDecoration(this@OrderCenterActivity,
                0, UiUtils.dpToPx(9.5f).toInt(), Color.parseColor("#F1F1F1"))
        itemDecoration.setShowLastDivider(false)
        recycler_view.addItemDecoration(itemDecoration)
        // loading state
        loading_layout.state = 0
        orderAdapter = OrderCenterAdapter()
        recycler_view.adapter = orderAdapter
        // Binds the load-more trigger to scrolling of this RecyclerView, which calls
        // onLoadMoreRequested.
        orderAdapter.setOnLoadMoreListener(this@OrderCenterActivity,recycler_view)
        swipe_refresh_layout.setColorSchemeColors(ContextCompat.getColor(this@OrderCenterActivity, R.color.colorPrimaryDark))
        swipe_refresh_layout.setOnRefreshListener(this@OrderCenterActivity)
        orderAdapter.setOnItemChildClickListener(this@OrderCenterActivity)
        loading_layout.setOnRetryListener(this@OrderCenterActivity)
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

        // The opening animation scales up from the centre of the tapped child view.
        val optionsCompat = ActivityOptionsCompat
                .makeScaleUpAnimation(view, view.width / 2, view.height / 2, 0, 0)
        when (view.id) {
            R.id.tv_action_state -> {
                val tradeStatus = orderAdapter.data[position].TRADE_STATUS
                // A row with status 3 opens the player when it has an AUDIO_ID; any other status
                // goes to order confirmation instead.
                if (tradeStatus != null && tradeStatus == 3) {
                    if (orderAdapter.data[position].AUDIO_ID != null
                            && !TextUtils.isEmpty(orderAdapter.data[position].AUDIO_ID.toString())) {
                        ARouter.getInstance().build("/FM/FMPlayActivity")
                                .withString("audio_id", orderAdapter.data[position].AUDIO_ID.toString())
                                .withOptionsCompat(optionsCompat).navigation()
                    } else {
                        ToastUtils.showToast("该节目暂无音频，敬请期待...")
                    }
                } else {
                    // TRADE_PRICE is divided by 100 before it is passed on, so 990 becomes 9.9. A
                    // null price throws because of the assertion.
                    val postcard = ARouter.getInstance().build("/FM/ConfirmOrderActivity")
                            .withString("title", orderAdapter.data[position]?.PROGRAM_TITLE)
                            .withString("program_id", orderAdapter.data[position]?.BUSINESS_ID.toString())
                            .withString("desc", orderAdapter.data[position]?.PROGRAM_BRIEF)
                            .withString("url", orderAdapter.data[position]?.PROGRAM_IMG_URL)
                            .withFloat("price", orderAdapter.data[position]?.TRADE_PRICE!! / 100)
                            .withOptionsCompat(optionsCompat)
                    // Only statuses 2 and 6 pass the existing ORDER_ID along to the confirmation
                    // screen.
                    if (orderAdapter.data[position]?.TRADE_STATUS != null && orderAdapter.data[position]?.TRADE_STATUS == 2
                            || orderAdapter.data[position]?.TRADE_STATUS != null && orderAdapter.data[position]?.TRADE_STATUS == 6) {
                        postcard.withString("order_id", orderAdapter.data[position]?.ORDER_ID)
                    }
                    postcard.navigation()
                }
            }
            // Taps on the image, name or description all open the program page for the row's
            // BUSINESS_ID.
            R.id.iv_program, R.id.tv_program_desc, R.id.tv_program_name -> {
                ARouter.getInstance().build("/FM/FMProgramActivity")
                        .withString("program_id", orderAdapter.data[position].BUSINESS_ID.toString())
                        .withOptionsCompat(optionsCompat).navigation()
            }
        }
    }

    private fun loadOrders() {
        // When offline, the no-network state is set for every page. On later pages the footer is
        // also marked failed, so the user can tap it to retry.
        if (!this@OrderCenterActivity.isNetworkConnected()){
            // no network state
            loading_layout.state = 4
            swipe_refresh_layout.isRefreshing = false
            if (currentPage != 1) orderAdapter.loadMoreFail()
            return
        }
        // The query carries the page number and the id supplied by UserService.
        val url = "http://api.fm.example/fmAppOrderCenterList.do?pageNow=" + currentPage + "&userIdEn=" + userService.getUserIden()
        val request = ApiJsonObjectRequest(Request.Method.GET,url,null,responseListener,errorListener)
        // This tag is what cancelAll in onRefresh and onRetry matches against.
        request.setTag(this@OrderCenterActivity)
        requestQueue.add(request)
    }


    /**
     * 购买成功，刷新订单列表
     */
    @Subscriber(tag = "pay_success")
    fun paySuccess(programId:String){
        if (orderAdapter.data == null){
            currentPage = 1
            loadOrders()
            return
        }
        // programId is parsed as an integer and matched against BUSINESS_ID. For example, "42"
        // finds the first row with id 42, and only that row is set to status 3 and redrawn, with
        // no network call.
        val index = orderAdapter.data.indexOfFirst { it?.BUSINESS_ID == programId.toIntOrNull()  }
        if (index != -1){
            orderAdapter.data[index]?.TRADE_STATUS = 3
            orderAdapter.notifyItemChanged(index)
        }else{
            // When no row matches, the whole list is reloaded from page 1.
            currentPage = 1
            loadOrders()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initViews, so the destroyed activity stops receiving
        // "pay_success" events.
        EventBus.getDefault().unregister(this)
    }
}
