/*
 * Shows the shop home screen: a tab pager of gift classes, a horizontal time-limited list, a
 * two-column hot goods grid, and a balance header that depends on login. Loading runs in two
 * stages through loadShopData. While the tab layout has no tabs, it requests the class list, and
 * that listener builds the pager and calls loadShopData again, which then requests the index
 * gifts. Both Volley requests are tagged with this fragment, so onDestroyView can cancel them.
 * loading_layout.state is set to 0 while loading, 1 once index data is shown and 3 on failure, and
 * the response handlers branch on it.
 */
package com.welnetro.wiki.fragment

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CoordinatorLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.FrameLayout
import android.widget.OverScroller

import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.welnetro.baike3g.R
import com.welnetro.base.base.BaseFragment
import com.welnetro.base.service.EventTracker
import com.welnetro.base.util.ActivityUtils
import com.welnetro.base.util.ToastUtils
import com.welnetro.base.util.VolleyUtils
import com.welnetro.base.view.GridDividerDecoration
import com.welnetro.base.view.LoadingLayout
import com.welnetro.wiki.AppInitProvider
import com.welnetro.wiki.adapter.ShopGoodsPagerAdapter
import com.welnetro.wiki.adapter.ShopHotGiftAdapter
import com.welnetro.wiki.adapter.ShopTimeLimitAdapter
import com.welnetro.wiki.activity.BaikeCoinActivity
import com.welnetro.wiki.activity.LoginActivity
import com.welnetro.wiki.activity.ShopGoodsDetailActivity
import com.welnetro.wiki.bean.ShopGiftClassList
import com.welnetro.wiki.bean.ShopGiftClassListWrapper
import com.welnetro.wiki.bean.ShopTimeHot
import com.welnetro.wiki.util.ApiRequests
import com.welnetro.wiki.view.ShopHotGoodsRecyclerView
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import kotlinx.android.synthetic.main.fragment_shop.*

import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

class ShopFragment : BaseFragment(), Response.ErrorListener,
        LoadingLayout.RetryListener, OnRefreshListener {

    override fun getLayoutId(): Int
        = R.layout.fragment_shop

    /**
     * Fling scroller of the app bar behavior, fetched by reflection on the first goods touch and
     * then reused. It stays null if the lookup fails, so the next touch tries again.
     */
    private var scroller: OverScroller? = null

    /**
     * Lets onResume skip the first resume after creation; only later resumes refresh the balance.
     */
    private var firstResume = true

    /**
     * Requests added here are tagged with this fragment, so cancelAll in onDestroyView removes
     * them.
     */
    private val requestQueue: RequestQueue = VolleyUtils.getRequestQueue()

    /**
     * Created lazily and kept for the fragment's life. Refreshes only swap data through
     * setNewData, and the click listeners attached once read the adapter's current list.
     */
    private val shopTimeLimitAdapter: ShopTimeLimitAdapter by lazy {
        ShopTimeLimitAdapter()
    }

    private val shopHotGoodsAdapter: ShopHotGiftAdapter by lazy {
        ShopHotGiftAdapter()
    }

    val titleLayout: FrameLayout
        get() = fl_title

    override fun getFitsSystemView(): View
        = titleLayout

    override fun initView(bundle: Bundle?) {

        // Registered here and unregistered in onDestroyView, which brackets the tagged subscriber
        // methods below.
        EventBus.getDefault().register(this)

        val numEn = resources
        val tf = Typeface.createFromAsset(numEn.assets, "DIN1451.ttf")  //定义变量存储字体

        tv_baike_coin.typeface = tf

        ll_baike_coin_not_login.setOnClickListener {
            EventTracker.sendEvent("event_mall_index_bkb")
            activity?.let {
                it.startActivity(Intent(it, LoginActivity::class.java))
                it.overridePendingTransition(com.welnetro.base.R.anim.anim_in_from_right, com.welnetro.base.R.anim.anim_out_to_left)
            }
        }

        ll_baike_coin_login.setOnClickListener {
            EventTracker.sendEvent("event_mall_index_bkb")
            activity?.let {
                it.startActivity(Intent(it, BaikeCoinActivity::class.java))
                it.overridePendingTransition(com.welnetro.base.R.anim.anim_in_from_right, com.welnetro.base.R.anim.anim_out_to_left)
            }
        }

        // Unlike the two header areas, this one checks login itself. Logged-in users open the coin
        // activity with current_item 1; others go to login.
        ll_got_gift.setOnClickListener {
            EventTracker.sendEvent("event_mall_index_gift")
            if (AppInitProvider.isLoggedIn) {
                activity?.let {
                    val intent = Intent(it, BaikeCoinActivity::class.java)
                    intent.putExtra("current_item", 1)
                    it.startActivity(intent)
                    it.overridePendingTransition(com.welnetro.base.R.anim.anim_in_from_right, com.welnetro.base.R.anim.anim_out_to_left)
                }
            } else {
                activity?.let {
                    it.startActivity(Intent(it, LoginActivity::class.java))
                    it.overridePendingTransition(com.welnetro.base.R.anim.anim_in_from_right, com.welnetro.base.R.anim.anim_out_to_left)
                }
            }
        }

        smart_refresh_layout.setOnRefreshListener(this)

        loading_layout.setOnRetryListener(this)
        // State 0 marks the initial load, and indexResponseListener compares against it to tell a
        // first load from a refresh.
        loading_layout.state = 0
        loadShopData()
    }

    override fun onRefresh(refreshLayout: com.scwang.smartrefresh.layout.api.RefreshLayout?) {
        loadShopData()
    }

    private fun loadShopData() {
        // No tabs means the class list has not loaded, so the pager must be built first. Once tabs
        // exist, both retries and pull-to-refresh fetch only the index gifts.
        if (tab_layout.tabCount == 0) {
            val classListRequest = StringRequest("http://api.shop.example/gift.do?action=getAllGiftClassList",
                    classListResponseListener, this)
            classListRequest.setTag(this)
            requestQueue.add(classListRequest)
        } else {
            val request = StringRequest("http://api.shop.example/gift.do?action=getIndexGift&dataSourceNameId=100000001258&hotDataSourceNameId=100000001260",
                    indexResponseListener, this)
            request.setTag(this)
            requestQueue.add(request)
        }
    }

    /**
     * Shared by both requests. During a pull-to-refresh, only the refresh indicator is closed and
     * loaded content stays. Otherwise the loading layout switches to state 3, from which onRetry
     * restarts.
     */
    override fun onErrorResponse(error: VolleyError?) {
        if (isVisible) {
            ToastUtils.showToast("网络错误")
        }
        if (smart_refresh_layout.isRefreshing) {
            smart_refresh_layout.finishRefresh()
        } else {
            loading_layout.state = 3
        }
    }

    /**
     * Resets to state 0 and repeats loadShopData, which chooses the class list or index request by
     * the tab count.
     */
    override fun onRetry(index: Int) {
        loading_layout.state = 0
        loadShopData()
    }

    /**
     * 切换状态栏浅色模式，为 true 时刷新百科币
     *
     * @param val 是否启用浅色状态栏
     */
    override fun applyFitsSystemWindows(`val`: Boolean) {
        super.applyFitsSystemWindows(`val`)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A missing activity, window or decor view returns from the whole method, so the
            // balance refresh below is skipped too.
            activity ?: return
            val window = activity?.window ?: return
            val decorView = window.decorView ?: return
            val lightStatusBar = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            val systemUiVisibility = decorView.systemUiVisibility
            // With val true, the light-status-bar bit is OR-ed in. With false, it is cleared by
            // AND with its complement, and all other flags are left as they were.
            decorView.systemUiVisibility = if (`val`) systemUiVisibility or lightStatusBar else systemUiVisibility and lightStatusBar.inv()
        }
        // Only the light-status-bar case refreshes the balance.
        if (`val`) {
            fetchBaikeCoin()
        }
    }

    override fun onResume() {
        super.onResume()
        if (firstResume) {
            firstResume = false
        } else if (isVisible) {
            fetchBaikeCoin()
        }
    }

    private fun fetchBaikeCoin() {
        // For logged-out users no request is sent, and the shown text is left as it is.
        if (!AppInitProvider.isLoggedIn) {
            return
        }
        // The callback sets the text and posts the balance on the baike_coin tag, which also
        // reaches baikeCoin in this fragment.
        ApiRequests.fetchCreditBalance(this, {
            tv_baike_coin.text = "$it 百科币"
            EventBus.getDefault().post(it, "baike_coin")
        })
    }

    @Subscriber(tag = "baike_coin")
    private fun baikeCoin(credit_balance: String) {
        tv_baike_coin.text = "$credit_balance 百科币"
    }

    @Subscriber(tag = "login_success")
    private fun loginSuccess(s: String) {
        updateLoginState()
    }

    @Subscriber(tag = "logout_success")
    private fun logoutSuccess(s: String) {
        updateLoginState()
    }

    /**
     * Called after index data first loads and on login or logout events. A logged-in user whose
     * balance text is empty gets a placeholder until a fetch fills in the number.
     */
    private fun updateLoginState() {
        if (AppInitProvider.isLoggedIn) {
            ll_baike_coin_not_login.visibility = View.GONE
            ll_baike_coin_login.visibility = View.VISIBLE

            Glide.with(this).load(AppInitProvider.userPortrait).placeholder(R.drawable.icon_my_default_head).dontAnimate().into(civ)
            if (tv_baike_coin.text.toString() == "") {
                tv_baike_coin.text = "** 百科币"
            }
        } else {
            ll_baike_coin_not_login.visibility = View.VISIBLE
            ll_baike_coin_login.visibility = View.GONE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels queued requests tagged with this fragment so their listeners don't reach views
        // after this point, and ends the registration made in initView.
        requestQueue.cancelAll(this)
        EventBus.getDefault().unregister(this)
    }

    /**
     * Initialized with the fragment, so it exists before initView calls loadShopData. It returns
     * early if the activity is destroyed.
     */
    private val classListResponseListener = Response.Listener<String> { response ->

        if (ActivityUtils.isActivityDestroyed(activity)) {
            return@Listener
        }

        // Malformed JSON is only logged. The wrapper stays null and falls into the empty case
        // below, which shows state 3.
        var wrapper: ShopGiftClassListWrapper? = null
        try {
            wrapper = Gson().fromJson<ShopGiftClassListWrapper>(response, object : TypeToken<ShopGiftClassListWrapper>() {}.type)
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
        }

        val list: List<ShopGiftClassList>? = wrapper?.GIFTCLASSLIST

        if (list == null || list.isEmpty()) {
            loading_layout.state = 3
            return@Listener
        }

        // Goods lists in the pager report touches here, and a touch stops any running app bar
        // fling.
        val adapter = ShopGoodsPagerAdapter(childFragmentManager, list)
        adapter.setListener(object : ShopHotGoodsRecyclerView.OnGoodsTouchListener {
            override fun onTouch() {
                if (scroller == null) {
                    scroller = getScrollerFromBehavior()
                }
                if (scroller != null && !scroller!!.isFinished) {
                    scroller?.forceFinished(true)
                }
            }
        })
        view_pager.adapter = adapter
        // Creates tabs from the adapter's pages; with tabs present, the call below goes on to the
        // index request.
        tab_layout.setupWithViewPager(view_pager)
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
            }
        })

        loadShopData()
    }

    /**
     * Reads the private mScroller field, looking it up on the superclass of the behavior's runtime
     * class. A missing field or denied access is logged and yields null, and so does a value that
     * is not an OverScroller.
     */
    private fun getScrollerFromBehavior(): OverScroller? {
        try {
            val behavior = (app_bar.layoutParams as CoordinatorLayout.LayoutParams)
                    .behavior as AppBarLayout.Behavior
            val scrollField = behavior.javaClass.superclass
                    .getDeclaredField("mScroller")
            scrollField.isAccessible = true
            return scrollField.get(behavior) as? OverScroller
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

        return null
    }

    private val indexResponseListener = Response.Listener<String> { response ->

        if (ActivityUtils.isActivityDestroyed(activity)) {
            return@Listener
        }

        var timeHot: ShopTimeHot? = null
        try {
            timeHot = Gson().fromJson<ShopTimeHot>(response, object : TypeToken<ShopTimeHot>() {}.type)
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
        }

        // isEmpty() != false is true for both an empty and a null list, so if either list is null
        // or empty, the whole response is rejected.
        if (timeHot == null || timeHot.GIFTLIST == null || timeHot.GIFTLIST?.isEmpty() != false
                || timeHot.HOTGIFTLIST == null || timeHot.HOTGIFTLIST?.isEmpty() != false) {
            // State 0 means the first load, so the error state is shown. On a refresh, only the
            // indicator closes and the previous lists stay visible.
            if (loading_layout.state == 0) {
                loading_layout.state = 3
            } else {
                smart_refresh_layout.finishRefresh()
            }
            return@Listener
        }

        shopTimeLimitAdapter.setNewData(timeHot.GIFTLIST)
        shopHotGoodsAdapter.setNewData(timeHot.HOTGIFTLIST)

        // loading_layout.state is not 1 until this branch sets it to 1, so this
        // branch runs only once. Click listeners, layout managers and the item decoration are
        // attached here only, because calling addItemDecoration on every refresh would stack extra
        // dividers.
        if (loading_layout.state != 1) {
            if (smart_refresh_layout.isRefreshing) {
                smart_refresh_layout.finishRefresh()
            }
            shopTimeLimitAdapter.setOnItemClickListener { adapter, view, position ->
                EventTracker.sendEvent("event_mall_index_time")
                activity?.let {
                    val intent = Intent(it, ShopGoodsDetailActivity::class.java)
                    // Reads the item from the adapter's data at click time, so the id matches the
                    // list shown after refreshes.
                    intent.putExtra("gift_id", shopTimeLimitAdapter.getData().get(position).giftId)
                    it.startActivity(intent)
                    it.overridePendingTransition(com.welnetro.base.R.anim.anim_in_from_right, com.welnetro.base.R.anim.anim_out_to_left)
                }
            }
            recycler_view_time_limit.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false))
            recycler_view_time_limit.adapter = shopTimeLimitAdapter

            shopHotGoodsAdapter.setOnItemClickListener { adapter, view, position ->
                EventTracker.sendEvent("event_mall_index_hot")
                activity?.let {
                    val intent = Intent(it, ShopGoodsDetailActivity::class.java)
                    intent.putExtra("gift_id", shopHotGoodsAdapter.getData().get(position).giftId)
                    it.startActivity(intent)
                    it.overridePendingTransition(com.welnetro.base.R.anim.anim_in_from_right, com.welnetro.base.R.anim.anim_out_to_left)
                }
            }
            recycler_view_hot_goods.setAdapter(shopHotGoodsAdapter)
            recycler_view_hot_goods.setLayoutManager(GridLayoutManager(context, 2))
            recycler_view_hot_goods.addItemDecoration(GridDividerDecoration(3, Color.parseColor("#F4F4F9")))

            // Stops a running fling like the pager listener does. When no fling is running, it
            // also ends the nested scroll on the coordinator layout.
            recycler_view_hot_goods.listener = object : ShopHotGoodsRecyclerView.OnGoodsTouchListener {
                override fun onTouch() {
                    if (scroller == null) {
                        scroller = getScrollerFromBehavior()
                    }
                    if (scroller != null && !scroller!!.isFinished) {
                        scroller?.forceFinished(true)
                    } else if (scroller != null && scroller!!.isFinished) {
                        // 停止惯性滚动
                        cl.onStopNestedScroll(recycler_view_hot_goods, 1)
                    }
                }
            }

            updateLoginState()

            // Marks data as shown, so later responses take the refresh branch.
            loading_layout.state = 1
        } else {
            smart_refresh_layout.finishRefresh()
            // On refresh, returns the horizontal list to its first item if it has any.
            if (recycler_view_time_limit.getAdapter()!!.getItemCount() > 0) {
                recycler_view_time_limit.scrollToPosition(0)
            }
        }
    }
}
