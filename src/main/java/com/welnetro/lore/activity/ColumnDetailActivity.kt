/*
 * Shows one column's detail screen: a header with the column's picture, title, description,
 * subscribe button and push switch, above a paged list of knowledge cards with a block of other
 * columns inserted second. On create it first requests the random column list; that list's
 * listeners end by calling loadFeeds (except when a change request is in flight). loadFeeds'
 * listener fills the header on page 0, picks each card's layout type and appends the cards to the
 * adapter. The fields pageIndex, pageSize, refreshing and columns are shared by these listeners
 * and decide whether a response resets the list, adds a page or only swaps the column block.
 * Praise, subscribe and push toggles go through Volley requests whose results update rows in place
 * and are posted on EventBus; the subscriber methods apply such events from other senders and skip
 * the ones this screen posted.
 */
package com.welnetro.lore.activity

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welnetro.base.base.BaseActivity
import com.welnetro.base.service.EventTracker
import com.welnetro.base.service.UserService
import com.welnetro.base.util.ActivityUtils
import com.welnetro.wiki.net.ApiJsonRequest as ApiJsonObjectRequest
import com.welnetro.base.util.AppUtils
import com.welnetro.base.util.Logger
import com.welnetro.base.util.ToastUtils
import com.welnetro.base.util.VolleyUtils
import com.welnetro.base.view.ConfirmDialog as HDAlertDialog
import com.welnetro.base.view.LoadingLayout
import com.welnetro.base.view.ProgressDialog2 as ProgressDialog
import com.welnetro.lore.R
import com.welnetro.lore.adapter.ColumnDetailAdapter
import com.welnetro.lore.bean.FeedBean
import com.welnetro.lore.bean.SubscribeEvent
import com.welnetro.lore.util.NotificationUtil
import com.welnetro.lore.view.DecorationItemDecoration
import com.welnetro.lore.view.PositionSpacingDecorationProvider
import com.logging.core.LogPrinter
import com.makeramen.roundedimageview.RoundedImageView
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.wx.goodview.GoodView
import jp.wasabeef.glide.transformations.BlurTransformation
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import java.net.URLEncoder

/**
 * 专栏详情页面<br></br>
 */
@Route(path = "/Lore/ColumnDetailActivity")
class ColumnDetailActivity : BaseActivity(), CompoundButton.OnCheckedChangeListener, BaseQuickAdapter.OnItemChildClickListener,
    BaseQuickAdapter.RequestLoadMoreListener, LoadingLayout.RetryListener, ColumnDetailAdapter.LoginListener {

    /**
     * Holds the card list; the header view is counted apart, so every notify call adds
     * headerLayoutCount to a data index.
     */
    private val mAdapter by lazy { ColumnDetailAdapter(this) }
    /**
     * One dialog is shared by the praise, subscribe and change-columns requests; their listeners
     * dismiss it.
     */
    private val pd by lazy { ProgressDialog.createProgressDialog(this) }
    /**
     * lazy takes the function returned by instance(), so VolleyUtils.getRequestQueue() is first
     * called on first use.
     */
    private val queue by lazy(RequestQueueProvider.instance())
    /**
     * Resolved through the provider's own lazy routing on first use.
     */
    private val userService by lazy(UserServiceProvider.instance())
    /**
     * The dialog cannot be cancelled, so the user must pick one button: OK opens the notification
     * settings and Cancel closes this screen.
     */
    private val settingDialog by lazy {
        val confirm = HDAlertDialog(this@ColumnDetailActivity, "打开通知选项，收到最新栏目推送?", "设置", "取消")
        confirm.setCancelable(false)
        confirm.setOkListener {
            NotificationUtil.openNotificationSettings(this@ColumnDetailActivity)
        }
        confirm.setCancelListener {
            finish()
        }
        confirm
    }
    /**
     * Falls back to -1 when the extra is missing; it is sent as the counmId query value and
     * matched against event and column ids.
     */
    private val columnId by lazy { intent.getIntExtra("column_id", -1) }
    /**
     * Inflated with no parent; initViews adds it as the adapter header, and the header fields
     * below are looked up inside it.
     */
    private val headView by lazy { View.inflate(this, R.layout.column_detail_headview_layout, null) }
    private val ivBg by lazy { headView.findViewById<ImageView>(R.id.iv_column_bg) }
    private val tvTitle by lazy { headView.findViewById<TextView>(R.id.tv_column_title) }
    private val tvDesc by lazy { headView.findViewById<TextView>(R.id.tv_column_desc) }
    private val ivSubscribe by lazy { headView.findViewById<ImageView>(R.id.tv_subscribe) }
    private val switch by lazy { headView.findViewById<Switch>(R.id.switch_push) }
    private val rlPush by lazy { headView.findViewById<RelativeLayout>(R.id.rl_push) }
    private val linearLayoutManager by lazy { LinearLayoutManager(this) }

    /**
     * Updated in onConfigurationChanged; while true, the scroll listener does not release a video
     * that has scrolled off screen.
     */
    private var landscape: Boolean = false
    /**
     * onActivityResult reloads page 0 when a login started with this code returns RESULT_OK.
     */
    private val loginRequestCode = 1001
    /**
     * Data index of the card whose like button was tapped, read back by praiseSuccessListener.
     */
    private var clickedPosition = -1
    /**
     * The like animation; praiseSuccessListener anchors it at likeView.
     */
    private var goodView: GoodView? = null
    private var likeView: View? = null
    /**
     * True while a change-columns request is in flight, so the random-list response only replaces
     * the column block and does not call loadFeeds.
     */
    private var refreshing = false
    /**
     * Latest random column list; loadSuccessListener inserts it as a block at data index 1 on page
     * 0.
     */
    private var columns: List<FeedBean.DataBean>? = null
    /**
     * Column header data parsed from the page 0 response; null until then.
     */
    private var columnBean: FeedBean.DataBean? = null
    /**
     * Next card page to request. 0 means first page: that response replaces the list and drives
     * LoadingLayout states instead of the load-more footer.
     */
    private var pageIndex = 0
    /**
     * Page of the random column list. It goes up by one for each response with at least 4 columns
     * and is reset to 0 to start over.
     */
    private var pageSize = 0

    /**
     * Handles the random column list. On first load it always continues to loadFeeds; during a
     * change request it only refreshes the column block.
     */
    private val listSuccessListener = Response.Listener<JSONObject> {
        if (ActivityUtils.isActivityDestroyed(this)) return@Listener
        pd.dismiss()
        // A failed response still loads the cards, even during a change request; the block then
        // keeps its old columns or is left out.
        if (!it.optBoolean("success")) {
            loadFeeds()
            return@Listener
        }
        val objArray = it.optJSONArray("obj")
        // Elvis binds tighter than "<", so a null array counts as length 0. Short lists are
        // dropped. During a change request past page 0, the page wraps: pageSize 3 returning 2
        // items sets pageSize to 0 and asks again.
        if (objArray?.length() ?: 0 < 4) {
            if (refreshing && pageSize != 0) {
                pageSize = 0
                loadRandomFeeds()
                return@Listener
            }
        } else {
            // objArray is non-null here because its length is at least 4.
            columns = Gson().fromJson(objArray.toString(), object : TypeToken<MutableList<FeedBean.DataBean>>() {}.type)
            pageSize += 1
        }
        if (refreshing) {
            refreshing = false
            // Index 1 is where page 0 placed the column block. It is only replaced when that row
            // still has feedType 7; adapter position is headerLayoutCount + 1.
            val changeBean = mAdapter.data[1]
            if (changeBean.feedType == 7) {
                changeBean.columns = columns
                mAdapter.notifyItemChanged(mAdapter.headerLayoutCount + 1)
            }
        } else {
            // First load: the columns are known (or skipped), so request card page 0.
            loadFeeds()
        }
    }

    /**
     * On error the cards are still loaded without a column block, unless this was a change request
     * and the list is already shown.
     */
    private val listErrorListener = Response.ErrorListener {
        if (ActivityUtils.isActivityDestroyed(this)) return@ErrorListener
        pd.dismiss()
        if (!refreshing) {
            loadFeeds()
        }
    }

    /**
     * Handles one page of cards. On page 0 it also fills the header and resets the list; later
     * pages append or end the load-more footer.
     */
    private val loadSuccessListener = Response.Listener<JSONObject> {
        if (ActivityUtils.isActivityDestroyed(this)) return@Listener
        if (!it.optBoolean("success")) {
            // State 3 is used for a first-page failure. Later pages mark the footer failed so the
            // user can retry loading more.
            if (pageIndex == 0) {
                findViewById<LoadingLayout>(R.id.loading_layout).state = 3
            } else {
                mAdapter.loadMoreFail()
            }
            return@Listener
        }
        val obj = it.optJSONObject("obj")
        if (obj != null && !TextUtils.isEmpty(obj.toString())) {
            // Only the first page carries the column header data.
            if (pageIndex == 0) {
                val column = obj.optJSONObject("column")
                columnBean = Gson().fromJson(column.toString(), FeedBean.DataBean::class.java)
                // A blurred copy of the column picture fills the header background. The second
                // load draws the same picture with 3dp rounded corners into iv_column.
                Glide.with(this).load(columnBean?.pic).bitmapTransform(BlurTransformation(this, Glide.get(this).bitmapPool, 25)).into(ivBg)
                Glide.with(this)
                    .load(columnBean?.pic)
                    .placeholder(R.drawable.default_entry_pic)
                    .error(R.drawable.default_entry_pic)
                    .bitmapTransform(RoundedCornersTransformation(Glide.get(this).bitmapPool, AppUtils.dpToPx(this, 3f), 0))
                    .into(findViewById<RoundedImageView>(R.id.iv_column))
                tvTitle?.text = columnBean?.columnName
                tvDesc?.text = columnBean?.abst
                // The subscribe state picks the button icon and background and shows the push row
                // only when subscribed.
                val subscribed = columnBean?.isSubscribe == 1
                val subscribeIcon = if (subscribed) R.drawable.icon_lore_subscribed else R.drawable.icon_lore_subscribe_add
                val subscribeBg = if (subscribed) R.drawable.shape_column_detail_subscribed else R.drawable.shape_column_detail_subscribe
                ivSubscribe?.setImageResource(subscribeIcon)
                ivSubscribe?.setBackgroundResource(subscribeBg)
                rlPush?.visibility = if (subscribed) View.VISIBLE else View.GONE
                if (columnBean?.isSubscribe == 1) {
                    // The listener is detached while the saved push state is set, so this
                    // programmatic change does not fire onCheckedChanged and send a push request.
                    switch?.setOnCheckedChangeListener(null)
                    switch?.isChecked = columnBean?.isPush == 1
                    switch?.setOnCheckedChangeListener(this)
                }
                // Keeps the view at the header after a page 0 reload.
                findViewById<RecyclerView>(R.id.recycler_view).scrollToPosition(0)
            }
            // A missing knowledgeList is handled as an empty page.
            val knowledgeList: JSONArray = obj.optJSONArray("knowledgeList") ?: JSONArray()
            // State 2 marks an empty first page; an empty later page ends load-more.
            if (knowledgeList.length() == 0) {
                if (pageIndex == 0) {
                    findViewById<LoadingLayout>(R.id.loading_layout).state = 2
                } else {
                    mAdapter.loadMoreEnd()
                }
                return@Listener
            }
            // The cards are parsed into a mutable list so the column block can be inserted below.
            val list = Gson().fromJson<Any>(knowledgeList.toString(), object : TypeToken<MutableList<FeedBean.DataBean>>() {}.type) as MutableList<FeedBean.DataBean>
            // Layout type per card: a video URL gives 5. Otherwise pic is a JSON array text:
            // absent or empty gives 1, one image 2, two or four 4, and three or five or more 3.
            // Example: a pic array of 4 entries gives type 4.
            list.forEach {
                if (it.videoUrl.isNullOrEmpty()) {
                    if (TextUtils.isEmpty(it.pic)) {
                        it.feedType = 1
                    } else {
                        val jsonArray = JSONArray(it.pic)
                        if (jsonArray.length() > 0) {
                            it.feedType = when (jsonArray.length()) {
                                1 -> 2
                                2, 4 -> 4
                                else -> 3
                            }
                        } else {
                            it.feedType = 1
                        }
                    }
                } else {
                    it.feedType = 5
                }
            }
            // The list has at least one card here, so index 1 is valid. The block goes after the
            // first card, and only on page 0 once columns have loaded.
            columns?.let { cs ->
                if (pageIndex == 0) {
                    val feedBean = FeedBean.DataBean()
                    feedBean.feedType = 7
                    feedBean.columns = cs
                    list.add(1, feedBean)
                }
            }
            // Page 0 replaces earlier data, as after a retry or a login reload.
            if (pageIndex == 0 && mAdapter.data.isNotEmpty()) mAdapter.data.clear()
            mAdapter.addData(list)
            // Fewer than 10 cards means no more pages. For example, 7 cards end load-more and 10
            // keep it open.
            if (list.size < 10) {
                mAdapter.loadMoreEnd()
            } else {
                mAdapter.loadMoreComplete()
            }
            // Advances only after a non-empty page. loadFeeds sends this value as its page query
            // value.
            pageIndex++
            findViewById<LoadingLayout>(R.id.loading_layout).state = 1
        } else {
            // A response without obj is handled like an empty page.
            if (pageIndex == 0) {
                findViewById<LoadingLayout>(R.id.loading_layout).state = 2
            } else {
                mAdapter.loadMoreEnd()
            }
        }
    }

    /**
     * A network error shows state 3 on the first page, or marks the load-more footer failed.
     */
    private val loadErrorListener = Response.ErrorListener {
        if (ActivityUtils.isActivityDestroyed(this)) return@ErrorListener
        if (pageIndex == 0) {
            findViewById<LoadingLayout>(R.id.loading_layout).state = 3
        } else {
            mAdapter.loadMoreFail()
        }
    }

    /**
     * Only a failure is reported. The switch stays where the user moved it in both cases.
     */
    private val pushSuccessListener = Response.Listener<JSONObject> {
        if (ActivityUtils.isActivityDestroyed(this)) return@Listener
        if (!it.optBoolean("success")) {
            ToastUtils.showToast("设置失败${it.optString("msg")}")
        }
    }

    private val pushErrorListener = Response.ErrorListener {
        if (ActivityUtils.isActivityDestroyed(this)) return@ErrorListener
        ToastUtils.showToast("设置失败${it.message}")
    }

    /**
     * The new state is the flip of the card's local isPraise, not a value from the response.
     * Example: isPraise 0 and count 5 become 1 and 6, with the animation. The post is sent with
     * this as sender, so this screen's own liked() ignores it.
     */
    private val praiseSuccessListener = Response.Listener<JSONObject> {
        if (ActivityUtils.isActivityDestroyed(this)) return@Listener
        pd.dismiss()
        if (!it.optBoolean("success")) {
            ToastUtils.showToast("操作失败${it.optString("msg")}")
            return@Listener
        }
        // clickedPosition was set by onItemChildClick before the request.
        val bean = mAdapter.data[clickedPosition]
        val praise = if (bean.isPraise == 0) 1 else 0
        if (praise == 1) {
            goodView?.setImage(R.drawable.icon_like_focus)
            goodView?.show(likeView)
            bean.praiseCount += 1
        } else {
            bean.praiseCount -= 1
        }
        bean.isPraise = praise
        // The adapter position is the data index plus the header count.
        mAdapter.notifyItemChanged(clickedPosition + mAdapter.headerLayoutCount)
        val subscribeEvent = SubscribeEvent()
        subscribeEvent.sender = this
        subscribeEvent.loreId = bean.id.toString()
        subscribeEvent.count = bean.praiseCount
        subscribeEvent.state = praise
        EventBus.getDefault().post(subscribeEvent, "update_like_state")
    }

    /**
     * Dismisses the shared dialog and shows the error message.
     */
    private val praiseErrorListener = Response.ErrorListener {
        if (ActivityUtils.isActivityDestroyed(this)) return@ErrorListener
        pd.dismiss()
        ToastUtils.showToast("操作失败${it.message}")
    }

    /**
     * Toggles the header's subscribe state locally, updates the header and any matching entry in
     * the column block, then broadcasts the new state.
     */
    private val subscribeSuccessListener = Response.Listener<JSONObject> {
        if (ActivityUtils.isActivityDestroyed(this)) return@Listener
        pd.dismiss()
        if (!it.optBoolean("success")) {
            ToastUtils.showToast("操作失败${it.optString("msg")}")
            return@Listener
        }
        // When columnBean is null the result is 1. Otherwise 0 becomes 1, and any other value
        // becomes 0.
        val subscribed = if (columnBean?.isSubscribe != null) {
            if (columnBean?.isSubscribe == 0) 1 else 0
        } else {
            1
        }
        columnBean?.isSubscribe = subscribed
        // The current column may also appear in the block at data index 1; that entry is kept in
        // step.
        val subscribeBean = mAdapter.data.getOrNull(1)
        var bean = if (subscribeBean?.feedType == 7) {
            subscribeBean?.columns?.find {
                it.id == columnId
            }
        } else {
            null
        }
        // Both branches scroll to the top and reset the title bar to transparent and empty. They
        // differ in the push row visibility and the button icons.
        if (subscribed == 0) {
            EventTracker.sendEvent("event_lore_list_subscribe_cancel")
            findViewById<RecyclerView>(R.id.recycler_view).scrollToPosition(0)
            findViewById<FrameLayout>(R.id.fl_title).setBackgroundColor(ContextCompat.getColor(this, R.color.transparent))
            findViewById<TextView>(R.id.tv_title).text = ""
            rlPush?.visibility = View.GONE
            ivSubscribe?.setImageResource(R.drawable.icon_lore_subscribe_add)
            ivSubscribe?.setBackgroundResource(R.drawable.shape_column_detail_subscribe)
            bean?.isSubscribe = 0
        } else {
            EventTracker.sendEvent("event_lore_list_subscribe")
            ToastUtils.showToast("订阅成功")
            findViewById<RecyclerView>(R.id.recycler_view).scrollToPosition(0)
            findViewById<FrameLayout>(R.id.fl_title).setBackgroundColor(ContextCompat.getColor(this, R.color.transparent))
            findViewById<TextView>(R.id.tv_title).text = ""
            rlPush?.visibility = View.VISIBLE
            ivSubscribe?.setImageResource(R.drawable.icon_lore_subscribed)
            ivSubscribe?.setBackgroundResource(R.drawable.shape_column_detail_subscribed)
            bean?.isSubscribe = 1
        }
        // The block row is redrawn only when it contains this column.
        bean?.let {
            mAdapter.notifyItemChanged(mAdapter.headerLayoutCount + 1)
        }
        // The sender is this, so this screen's updateSubscribeState returns early. The state falls
        // back to 0 when there is no column data.
        val subscribeEvent = SubscribeEvent()
        subscribeEvent.sender = this
        subscribeEvent.columnId = columnId
        subscribeEvent.state = columnBean?.isSubscribe ?: 0
        EventBus.getDefault().post(subscribeEvent, "update_subscribe")
    }

    private val subscribeErrorListener: Response.ErrorListener = Response.ErrorListener {
        if (ActivityUtils.isActivityDestroyed(this)) return@ErrorListener
        pd.dismiss()
        ToastUtils.showToast("操作失败${it.message}")
    }

    /**
     * Called by the adapter when a row action needs a logged-in user.
     */
    override fun onLoginRequired() {
        userService.openLoginForResult(this, loginRequestCode)
    }

    /**
     * Reloads cards from page 0; the saved columns are reused, so the block is inserted again.
     */
    override fun onRetry(type: Int) {
        pageIndex = 0
        loadFeeds()
    }

    override fun onLoadMoreRequested() {
        loadFeeds()
    }

    /**
     * Only the random column list is requested here; its listeners chain into loadFeeds.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.column_detail_activity_layout)
        initViews()
        loadRandomFeeds()
    }

    /**
     * Registers for EventBus; onDestroy unregisters. The header is added last, after its click
     * listeners are set.
     */
    private fun initViews() {
        EventBus.getDefault().register(this)
        findViewById<LoadingLayout>(R.id.loading_layout).state = 0
        findViewById<LoadingLayout>(R.id.loading_layout).setOnRetryListener(this)
        goodView = GoodView(this)
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = linearLayoutManager
        val decorationItemDecoration = DecorationItemDecoration()
        decorationItemDecoration.setProvider(PositionSpacingDecorationProvider(this))
        recyclerView.addItemDecoration(decorationItemDecoration)
        // Binds the load-more callback to this RecyclerView so scrolling to the end calls
        // onLoadMoreRequested.
        mAdapter.setOnLoadMoreListener(this, recyclerView)
        recyclerView.adapter = mAdapter
        mAdapter.onItemChildClickListener = this
        mAdapter.setLoginListener(this)
        // On each scroll it releases a playing video once its row leaves the visible range in
        // portrait, and fades the title bar with the scroll offset.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            private var firstVisible: Int = 0
            private var lastVisible: Int = 0

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                firstVisible = linearLayoutManager.findFirstVisibleItemPosition()
                lastVisible = linearLayoutManager.findLastVisibleItemPosition()
                // A negative playPosition means nothing is playing.
                if (GSYVideoManager.instance().playPosition >= 0) {
                    // 当前播放的位置
                    val position = GSYVideoManager.instance().playPosition
                    // 对应的播放列表TAG
                    if (GSYVideoManager.instance().playTag == "RecyclerView2List"
                        && (position < firstVisible || position > lastVisible)
                        && !landscape
                    ) {
                        GSYVideoManager.releaseAllVideos()
                        mAdapter.notifyDataSetChanged()
                    }
                }
                // The offset in pixels becomes the bar's alpha, capped to 0..255. Past 255 the
                // column name is shown in the bar. Example: offset 10 gives alpha 10.
                val distance = recyclerView.computeVerticalScrollOffset()
                Logger.logWiki("distance: $distance")
                val fraction = when {
                    distance > 255 -> {
                        Logger.logWiki("columnName" + columnBean?.columnName)
                        findViewById<TextView>(R.id.tv_title).text = columnBean?.columnName
                        255
                    }
                    distance in 0 until 255 -> {
                        findViewById<TextView>(R.id.tv_title).text = null
                        distance
                    }
                    distance < 0 -> 0
                    else -> 255
                }
                // Pads to two hex digits so the colour string has 8 digits: 10 becomes "a", then
                // "0a", giving "#0aff7301", and 300 gives "#ffff7301".
                val hexFraction = Integer.toHexString(fraction).let { if (it.length == 1) "0$it" else it }
                findViewById<FrameLayout>(R.id.fl_title).setBackgroundColor(Color.parseColor("#${hexFraction}ff7301"))
            }
        })
        // These clicks go to onClick, which first calls the base class handler.
        findViewById<ImageView>(R.id.iv_title_left).setOnClickListener(this)
        ivSubscribe.setOnClickListener(this)
        switch.setOnCheckedChangeListener(this)
        headView.findViewById<TextView>(R.id.tv_column_title).setOnClickListener(this)
        headView.findViewById<TextView>(R.id.tv_column_desc).setOnClickListener(this)
        mAdapter.addHeaderView(headView)
    }

    /**
     * Requests the random column list page given by pageSize. Without a network, a first page
     * shows state 4 and later pages only show a toast.
     */
    private fun loadRandomFeeds() {
        if (!AppUtils.isNetworkAvailable()) {
            if (pageIndex == 0) {
                findViewById<LoadingLayout>(R.id.loading_layout).state = 4
            } else {
                ToastUtils.showToast("检查网络连接")
            }
            return
        }
        val url = "http://lore.example/app/v2/list/random?pageSize=${pageSize}&userIden=${userService.getUserIden()}"
        val request = ApiJsonObjectRequest(Request.Method.GET, url, null, listSuccessListener, listErrorListener)
        // Tagged with the activity so queue.cancelAll(this) in onDestroy cancels it.
        request.setTag(this@ColumnDetailActivity)
        queue.add(request)
    }

    /**
     * Requests card page pageIndex for columnId. Without a network, a later page also marks
     * load-more failed so the footer can retry.
     */
    private fun loadFeeds() {
        if (!AppUtils.isNetworkAvailable()) {
            if (pageIndex == 0) {
                findViewById<LoadingLayout>(R.id.loading_layout).state = 4
            } else {
                ToastUtils.showToast("检查网络连接")
                mAdapter.loadMoreFail()
            }
            return
        }
        // pageIndex is sent as the pageSize value and columnId as counmId.
        val url = "http://lore.example/app/v2/list?userIden=${userService.getUserIden()}&pageSize=$pageIndex&counmId=$columnId"
        val request = ApiJsonObjectRequest(Request.Method.GET, url, null, loadSuccessListener, loadErrorListener)
        request.setTag(this@ColumnDetailActivity)
        queue.add(request)
    }

    /**
     * position is a data index; taps with a position past the data are ignored.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
        if (mAdapter.data.size <= position) return
        val item = mAdapter.data[position]
        // A scale-up animation from the tapped view's center, passed on to the screens opened
        // below.
        val compat = ActivityOptionsCompat.makeScaleUpAnimation(view, view.width / 2, view.height / 2, 0, 0)
        when (view.id) {
            R.id.iv_link, R.id.tv_desc -> {
                if (view.id == R.id.tv_desc) {
                    EventTracker.sendEvent("event_lore_list_detail_content")
                } else {
                    EventTracker.sendEvent("event_lore_topic_link") {
                        it["话题名称"] = item.columnName ?: ""
                        it["知识卡标题"] = item.title ?: ""
                        it["知识卡id"] = item.id.toString()
                    }
                }
                // A card without a URL opens nothing.
                if (item.url == null) return
                // Wiki article URLs open the native entry screen with the text after the prefix.
                // Any other URL goes to openLink.
                val prefix = when {
                    item.url?.startsWith("http://www.wiki.example/wiki/")!! -> "http://www.wiki.example/wiki/"
                    item.url?.startsWith("http://www.wiki.example/gwiki/")!! -> "http://www.wiki.example/gwiki/"
                    else -> ""
                }
                if (prefix.isEmpty()) {
                    openLink(item, compat, position)
                    return
                }
                var param: String? = null
                try {
                    // The trailing "&prd=button_doc_entry" marker is cut off with the prefix.
                    // Example: prefix + "Foo&prd=button_doc_entry" gives "Foo".
                    if (item.url?.contains("&prd=button_doc_entry")!!) {
                        param = item.url?.substring(prefix.length, item.url?.length!! - "&prd=button_doc_entry".length)
                    } else {
                        param = item.url?.substring(prefix.length)
                    }
                } catch (e: IndexOutOfBoundsException) {
                    openLink(item, compat, position)
                }
                // A URL that is just the prefix leaves an empty entry name and falls back to the
                // link screen.
                if (param.isNullOrEmpty()) {
                    openLink(item, compat, position)
                    return
                }
                ARouter.getInstance().build("/app/EntryDetailActivity")
                    .withString("entry", param)
                    .navigation()
            }
            // The comment button passes the card's comment count; title, image and play taps pass
            // 0.
            R.id.ll_comment, R.id.tv_lore_title, R.id.iv_image, R.id.iv_start -> {
                val commentCount = if (view.id == R.id.ll_comment) {
                    EventTracker.sendEvent("event_lore_topic_comment") {
                        it["话题名称"] = item.columnName ?: ""
                        it["知识卡标题"] = item.title ?: ""
                        it["知识卡id"] = item.id.toString()
                    }
                    item.commentCount
                } else {
                    if (view.id == R.id.tv_lore_title) {
                        EventTracker.sendEvent("event_lore_list_detail_title")
                    }
                    0
                }
                ARouter.getInstance().build("/Lore/LoreDetailActivity")
                    .withString("lore_id", item.id.toString())
                    .withInt("comment_count", commentCount)
                    .withOptionsCompat(compat)
                    .navigation()
            }
            // The position and view are kept for praiseSuccessListener. The requested state is 1
            // unless the card is already liked.
            R.id.ll_like -> {
                EventTracker.sendEvent("event_lore_topic_like") {
                    it["话题名称"] = item.columnName ?: ""
                    it["知识卡标题"] = item.title ?: ""
                    it["知识卡id"] = item.id.toString()
                }
                clickedPosition = position
                likeView = view
                val praise = if (item.isPraise != 1) 1 else 0
                doPraise(item.id, praise)
            }
            R.id.iv_share -> {
                EventTracker.sendEvent("event_lore_topic_share") {
                    it["话题名称"] = item.columnName ?: ""
                    it["知识卡标题"] = item.title ?: ""
                    it["知识卡id"] = item.id.toString()
                }
                // 分享
                val build = ARouter.getInstance().build("/Lore/ShareCardActivity")
                    .withString("column_img", item.columnPic)
                    .withString("column_title", item.columnName)
                    .withString("lore_title", item.title)
                    .withString("lore_desc", item.content)
                    .withString("link_url", item.url)
                    .withInt("column_id", item.columnId)
                    .withString("lore_id", item.id.toString())
                    .withString("type", "lore")
                // If the card has pictures, the first entry's "img" value is sent as lore_img when
                // non-empty. A malformed pic array is ignored and the share opens without an
                // image.
                try {
                    val imagesArray = JSONArray(item.pic)
                    if (imagesArray.length() > 0) {
                        val jsonObject = imagesArray.optJSONObject(0)
                        val url = jsonObject.optString("img")
                        if ((url ?: "") != "") {
                            build.withString("lore_img", url)
                        }
                    }
                } catch (e: JSONException) {
                }
                build.navigation()
            }
            // Sets refreshing so the random-list response only swaps the column block at index 1.
            R.id.tv_change -> {
                EventTracker.sendEvent("event_lore_topic_more_change")
                refreshing = true
                pd.show()
                loadRandomFeeds()
            }
            R.id.iv_image_1, R.id.iv_image_2, R.id.iv_image_3, R.id.iv_image_4 -> {
                EventTracker.sendEvent("event_lore_topic_pic") {
                    it["话题名称"] = item.columnName ?: ""
                    it["知识卡标题"] = item.title ?: ""
                    it["知识卡id"] = item.id.toString()
                }
                // Maps the tapped thumbnail to the viewer's start index, 0 to 3.
                val currentIndex = when (view.id) {
                    R.id.iv_image_2 -> 1
                    R.id.iv_image_3 -> 2
                    R.id.iv_image_1 -> 0
                    else -> 3
                }
                val pic = item.pic
                ARouter.getInstance().build("/Lore/ViewImageActivity")
                    .withString("type", "topic")
                    .withInt("position", currentIndex)
                    .withString("pic", pic)
                    .navigation()
            }
        }
    }

    /**
     * Opens the link screen with the card's text, counts and like state, using the same scale
     * animation.
     */
    private fun openLink(item: FeedBean.DataBean, compat: ActivityOptionsCompat, position: Int) {
        val intent = ARouter.getInstance().build("/Lore/LinkActivity")
            .withString("url", item.url)
            .withString("column_pic", item.columnPic)
            .withString("column_name", item.columnName)
            .withString("lore_title", item.title)
            .withString("lore_content", item.content)
            .withInt("column_id", item.columnId)
            .withString("lore_id", item.id.toString())
            .withInt("comment_count", item.commentCount)
            .withInt("like_count", item.praiseCount)
            .withInt("like_state", item.isPraise)
        intent.withOptionsCompat(compat)
        intent.navigation()
    }

    /**
     * Also fires on user toggles; loadSuccessListener detaches it before setting the saved state.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            EventTracker.sendEvent("event_lore_topic_push_yes")
        } else {
            EventTracker.sendEvent("event_lore_topic_push_no")
        }
        pushSetting(if (isChecked) 1 else 0)
    }

    /**
     * Sends the push choice for this column. There is no network check or progress dialog; only
     * failures are reported.
     */
    private fun pushSetting(isPush: Int) {
        val url = "http://lore.example/app/v2/toPush?userIden=${userService.getUserIden()}&counmId=$columnId&isPush=$isPush"
        val request = ApiJsonObjectRequest(Request.Method.GET, url, null, pushSuccessListener, pushErrorListener)
        request.setTag(this)
        queue.add(request)
    }

    /**
     * Checks the network, then login. A login started here reloads page 0 through
     * onActivityResult, and the like is not retried.
     */
    private fun doPraise(id: Int, isPraise: Int) {
        if (!AppUtils.isNetworkAvailable()) {
            ToastUtils.showToast("请检查网络连接")
            return
        }
        if (!userService.isLogin()) {
            userService.openLoginForResult(this, loginRequestCode)
            return
        }
        pd.show()
        // The user name is URL-encoded as UTF-8 so it fits in the query string.
        val userName = URLEncoder.encode(userService.getUserName(), "UTF-8")
        val url = "http://lore.example/app/v2/doPraise/?id=$id&userNick=$userName&userIden=${userService.getUserIden()}&isPraise=$isPraise"
        val request = ApiJsonObjectRequest(Request.Method.GET, url, null, praiseSuccessListener, praiseErrorListener)
        request.setTag(this)
        queue.add(request)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when(v?.id) {
            R.id.tv_column_title -> EventTracker.sendEvent("event_lore_topic_detail_title") {
                it["话题名称"] = columnBean?.columnName ?: ""
                it["知识卡标题"] = columnBean?.title ?: ""
                it["知识卡id"] = columnBean?.id.toString()
            }
            R.id.tv_column_desc -> EventTracker.sendEvent("event_lore_topic_detail_content") {
                it["话题名称"] = columnBean?.columnName ?: ""
                it["知识卡标题"] = columnBean?.title ?: ""
                it["知识卡id"] = columnBean?.id.toString()
            }
            R.id.tv_subscribe -> {
                subscribe()
                // Only logs whether notifications are enabled; nothing else depends on it.
                LogPrinter.log("result:${NotificationUtil.isNotificationEnabled(this)}")
            }
        }
    }

    /**
     * Same network and login checks as doPraise; the request asks for the opposite of the current
     * subscribe state.
     */
    private fun subscribe() {
        if (!AppUtils.isNetworkAvailable()) {
            ToastUtils.showToast("请检查网络连接")
            return
        }
        if (!userService.isLogin()) {
            userService.openLoginForResult(this, loginRequestCode)
            return
        }
        pd.show()
        // With no column data the request subscribes (1). Example: isSubscribe 1 sends 0.
        val isSubscribed = if (columnBean != null && columnBean?.isSubscribe != 0) {
            EventTracker.sendEvent("event_lore_topic_subscribe_cancel")
            0
        } else {
            EventTracker.sendEvent("event_lore_topic_subscribe") {
                it["话题名称"] = columnBean?.columnName ?: ""
                it["话题id"] = columnId.toString()
            }
            1
        }
        val userName = URLEncoder.encode(userService.getUserName(), "UTF-8")
        val url = "http://lore.example/app/v2/toSubscribe?userIden=${userService.getUserIden()}&counmId=$columnId&userName=$userName&isSubscribe=$isSubscribed"
        val request = ApiJsonObjectRequest(Request.Method.GET, url, null, subscribeSuccessListener, subscribeErrorListener)
        request.setTag(this)
        queue.add(request)
    }

    /**
     * Applies subscribe changes posted by other senders to the header when the column ids match,
     * then to the column block.
     */
    @Subscriber(tag = "update_subscribe")
    private fun updateSubscribeState(event: SubscribeEvent) {
        if (event.sender == this) return
        if (event.columnId == columnId) {
            columnBean?.isSubscribe = event.state
            if (event.state == 0) {
                rlPush?.visibility = View.GONE
                ivSubscribe?.setImageResource(R.drawable.icon_lore_subscribe_add)
                ivSubscribe?.setBackgroundResource(R.drawable.shape_column_detail_subscribe)
            } else {
                ToastUtils.showToast("订阅成功")
                rlPush?.visibility = View.VISIBLE
                ivSubscribe?.setImageResource(R.drawable.icon_lore_subscribed)
                ivSubscribe?.setBackgroundResource(R.drawable.shape_column_detail_subscribed)

            }
        }
        // The block entry is left alone when the event came from the adapter.
        if (event.sender != mAdapter) {
            val subscribeBean = mAdapter.data.getOrNull(1)
            val bean = if (subscribeBean?.feedType == 7) {
                subscribeBean?.columns?.find {
                    it.id == event.columnId
                }
            } else {
                null
            }
            bean?.let {
                it.isSubscribe = event.state
                mAdapter.notifyItemChanged(mAdapter.headerLayoutCount + 1)
            }
        }
    }

    /**
     * After a successful login the cards reload from page 0, so per-user fields such as like state
     * are fetched again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == loginRequestCode) {
            pageIndex = 0
            loadFeeds()
        }
    }

    /**
     * Tracks orientation for the scroll listener's video release check.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    /**
     * When the video player handles back itself, the activity stays open.
     */
    override fun onBackPressed() {
        if (GSYVideoManager.onBackPressed(this)) {
            return
        }
        super.onBackPressed()
    }

    /**
     * Pauses and resumes video playback with the activity.
     */
    override fun onPause() {
        super.onPause()
        GSYVideoManager.onPause()
    }

    override fun onResume() {
        super.onResume()
        GSYVideoManager.onResume()
    }

    /**
     * Finds the card by comparing its id as text with loreId and redraws it at index plus header
     * count.
     */
    @Subscriber(tag = "update_comment_count")
    fun updateCommentCount(event: SubscribeEvent) {
        if (event.sender == this) return
        val entry = mAdapter.data.withIndex().find {
            it.value.id.toString() == event.loreId
        }
        entry?.let {
            it.value.commentCount = event.count
            mAdapter.notifyItemChanged(it.index + mAdapter.headerLayoutCount)
        }
    }

    /**
     * Applies a like change from another screen, moving the count by one in the posted direction.
     */
    @Subscriber(tag = "update_like_state")
    fun liked(event: SubscribeEvent) {
        if (event.sender == this) return
        val entry = mAdapter.data.withIndex().find {
            it.value.id.toString() == event.loreId
        }
        entry?.let {
            it.value.isPraise = event.state
            if (event.state == 1) {
                it.value.praiseCount += 1
            } else {
                it.value.praiseCount -= 1
            }
            mAdapter.notifyItemChanged(it.index + mAdapter.headerLayoutCount)
        }
    }

    /**
     * Cancels this screen's tagged requests, releases video and unregisters from EventBus; the
     * listeners also return early once the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        queue.cancelAll(this)
        GSYVideoManager.releaseAllVideos()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Routes to the user service once, lazily. instance() wraps it in a function usable as a lazy
     * initializer.
     */
    private object UserServiceProvider {
    val userService: UserService by lazy {
        ARouter.getInstance()
                .build("/app/UserService")
                .navigation() as UserService
    }

        fun instance(): () -> UserService = { userService }
    }

    /**
     * 填充数据
     */
    internal class ColumnEventFiller(private val bean: FeedBean.DataBean?) : (HashMap<String, String>) -> Unit {

        /**
         * Fills the same three tracking keys as the inline lambdas: column name, card title and
         * card id. A null bean gives empty strings and the id text "null".
         */
        override fun invoke(hashMap: HashMap<String, String>) {
            hashMap["话题名称"] = bean?.columnName ?: ""
            hashMap["知识卡标题"] = bean?.title ?: ""
            hashMap["知识卡id"] = bean?.id.toString()
        }
    }

    /**
     * 填充数据
     */
    internal class ColumnReportFiller(private val bean: FeedBean.DataBean?) : (HashMap<String, String>) -> Unit {

        /**
         * Same keys as the other fillers; with a null bean the id is written as the text "null",
         * since toString runs on a null receiver.
         */
        override fun invoke(hashMap: HashMap<String, String>) {
            hashMap["话题名称"] = bean?.columnName ?: ""
            hashMap["知识卡标题"] = bean?.title ?: ""
            hashMap["知识卡id"] = bean?.id.toString()
        }
    }

    /**
     * 填充数据
     */
    internal class ColumnTrackFiller(private val bean: FeedBean.DataBean?) : (HashMap<String, String>) -> Unit {

        /**
         * Column name and title fall back to empty strings; the id is stringified even when
         * absent.
         */
        override fun invoke(hashMap: HashMap<String, String>) {
            hashMap["话题名称"] = bean?.columnName ?: ""
            hashMap["知识卡标题"] = bean?.title ?: ""
            hashMap["知识卡id"] = bean?.id.toString()
        }
    }

    /**
     * 填充数据
     */
    internal class ColumnStatsFiller(private val bean: FeedBean.DataBean?) : (HashMap<String, String>) -> Unit {

        /**
         * Fills column name, card title and card id for an event map, with empty text for missing
         * names.
         */
        override fun invoke(hashMap: HashMap<String, String>) {
            hashMap["话题名称"] = bean?.columnName ?: ""
            hashMap["知识卡标题"] = bean?.title ?: ""
            hashMap["知识卡id"] = bean?.id.toString()
        }
    }

    /**
     * 填充数据
     */
    internal class ColumnInfoFiller(private val bean: FeedBean.DataBean?) : (HashMap<String, String>) -> Unit {

        /**
         * Same three keys; a bean whose columnName is null still gets an empty string for that
         * key.
         */
        override fun invoke(hashMap: HashMap<String, String>) {
            hashMap["话题名称"] = bean?.columnName ?: ""
            hashMap["知识卡标题"] = bean?.title ?: ""
            hashMap["知识卡id"] = bean?.id.toString()
        }
    }

    /**
     * 请求队列
     */
    private object RequestQueueProvider : () -> RequestQueue {
        /**
         * Each call returns VolleyUtils' queue; instance() hands back this object itself as the
         * function.
         */
        override fun invoke(): RequestQueue = VolleyUtils.getRequestQueue()

        fun instance(): () -> RequestQueue = this
    }

    /**
     * FeedBean.DataBean列表的Gson类型
     */
    class ColumnFeedTypeToken : TypeToken<List<FeedBean.DataBean>>()

    /**
     * FeedBean.DataBean列表的Gson类型
     */
    class FeedListTypeToken : TypeToken<List<FeedBean.DataBean>>()
}
