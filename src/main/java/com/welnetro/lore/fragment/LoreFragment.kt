/*
 * Shows a paged feed in a RecyclerView and handles taps inside its rows, plus likes, column
 * subscriptions and push choices sent as Volley GET requests. loadFeed and loadMore request pages
 * after lastIndex, a cursor kept in preferences. Each has a listener whose onResponse types the
 * parsed items through bindFeedTypes, with refresh also inserting stored ads and merging the
 * previous list, and whose onSuccess updates the adapter, lastIndex and the LoadingLayout state.
 * Tap handlers store likePosition or subscribePosition before sending a request, and the matching
 * response listener reads that index back to update the item. Every request is tagged with the
 * fragment and cancelled in onDestroy, and the callbacks return early once the activity is
 * destroyed, while EventBus, registered in initView, brings login, logout, refresh and count
 * updates from other screens.
 */
package com.welnetro.lore.fragment

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityOptionsCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.android.volley.Request
import com.android.volley.Response
import com.chad.library.adapter.base.BaseQuickAdapter
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.google.zxing.activity.DetectQRCodeActivity as CaptureActivity
import com.welnetro.base.base.BaseFragment
import com.welnetro.base.bean.PHPResponseBean
import com.welnetro.base.service.EventTracker
import com.welnetro.wiki.net.ApiJsonRequest as ApiJsonObjectRequest
import com.welnetro.base.util.AppUtils
import com.welnetro.base.util.ActivityUtils
import com.welnetro.base.util.PHPResponseRequest
import com.welnetro.base.util.PreferenceUtils
import com.welnetro.base.util.ToastUtils
import com.welnetro.base.view.LoadingLayout
import com.welnetro.base.view.ProgressDialog2
import com.welnetro.lore.R
import com.welnetro.lore.adapter.FeedAdapter
import com.welnetro.lore.bean.FeedBean
import com.welnetro.lore.bean.FeedBean.DataBean
import com.welnetro.lore.bean.LoreImageBean
import com.welnetro.lore.bean.SubscribeEvent
import com.welnetro.lore.util.MoveAnimator
import com.welnetro.lore.view.ListDividerDecoration
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.wx.goodview.GoodView

import kotlinx.android.synthetic.main.fragment_lore.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

import java.net.URLEncoder

@Route(path = "/Lore/LoreFragment")
class LoreFragment : BaseFragment(), View.OnClickListener, BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.RequestLoadMoreListener,
        LoadingLayout.RetryListener, OnRefreshListener {
    /**
     * Paging cursor from the server, where -1 means none and loadFeed then leaves it out of the
     * URL. It is restored from preferences in initView and written after each successful load, so
     * a later launch continues from the same point; login and logout reset it.
     */
    private var lastIndex = -1
    /**
     * Adapter data index of the item whose like request is in flight, set on the ll_like tap and
     * read by praiseResponse.
     */
    private var likePosition = -1
    /**
     * Data index of the item whose subscribe tap started the current subscribe flow.
     * subscribeResponse toggles that item, and the push dialog buttons send its columnId.
     */
    private var subscribePosition = -1
    /**
     * The tapped like view, kept so praiseResponse can anchor the GoodView animation on it.
     */
    private var likeView: View? = null
    /**
     * Volley queue used by every request here. Each request is tagged with this fragment so
     * onDestroy can cancel them together.
     */
    private val queue by lazy { RequestQueueFactory.getRequestQueue() }
    private val userService by lazy { UserServiceProvider.getUserService() }
    /**
     * Progress dialog shown by subscribe and praise and dismissed by their response and error
     * listeners.
     */
    private val pd by lazy { ProgressDialog2.createProgressDialog(activity) }
    private val gson by lazy { GsonProvider.createGson() }
    /**
     * Both ads are read from preferences on first access, during the first refresh response that
     * has items, and then reused for every later refresh, since lazy caches the result, null
     * included.
     */
    private val ad1 by lazy { loadAd("feed_ad_key1") }
    private val ad2 by lazy { loadAd("feed_ad_key2") }
    /**
     * True while the device is in landscape, as tracked by onConfigurationChanged; while it is
     * true the scroll listener never releases the playing video.
     */
    private var isLandscape = false
    /**
     * Like animation shown on the like view when a like succeeds.
     */
    private val goodView by lazy {
        GoodView(context).apply {
            setImage(R.drawable.icon_like_focus)
        }
    }
    /**
     * Dialog asking whether to push updates for a newly subscribed column. Its initializer is what
     * assigns tvTitle, tvOk and tvNo, so those lateinit fields exist only after this property has
     * been read once. If activity is null on that first read, lazy keeps null and every later
     * pushDialog?. call does nothing.
     */
    private val pushDialog by lazy {
        val activity = activity ?: return@lazy null
        AlertDialog.Builder(activity)
                .create().apply {
                    setCancelable(false)
                    val view = View.inflate(activity, R.layout.setting_push_state_dialog_layout, null)
                    tvTitle = view.findViewById(R.id.tv_title)
                    tvOk = view.findViewById(R.id.tv_yes)
                    tvNo = view.findViewById(R.id.tv_no)
                    // Both buttons go to onClick, which tells them apart by identity: tvOk sends
                    // isPush 1 and tvNo sends 0 for the column at subscribePosition.
                    tvOk.setOnClickListener(this@LoreFragment)
                    tvNo.setOnClickListener(this@LoreFragment)
                    // The close icon only dismisses the dialog; no push setting request is sent.
                    view.findViewById<ImageView>(R.id.iv_finish).setOnClickListener { dismiss() }
                    setView(view)
                }
    }
    private lateinit var tvTitle: TextView
    private lateinit var tvOk: TextView
    private lateinit var tvNo: TextView
    /**
     * Assumes a non-null context on first access, which happens in initView.
     */
    private val adapter by lazy { FeedAdapter(context!!) }
    /**
     * Banner inflated once and added as a temporary header after each refresh. A null parent is
     * how onSuccess knows the banner is not already showing.
     */
    private val tvRecommend by lazy { (View.inflate(activity, R.layout.lore_recommend_layout, null) as TextView) }
    /**
     * Divider decoration whose header divider is switched off when the banner is added and
     * switched back on by MoveAnimator.
     */
    private val itemDecoration by lazy { ListDividerDecoration(lore_recycler_view.context,
            0, R.drawable.shape_home_list_divider) }

    override fun getLayoutId(): Int = R.layout.fragment_lore

    override fun getFitsSystemView(): View = getTitleLayout()

    fun getTitleLayout(): FrameLayout = fl_title

    /**
     * Sets up the listeners, the list, its animator and the scroll handling, restores lastIndex
     * and starts the first refresh. Registration with EventBus happens here and is undone in
     * onDestroy.
     */
    override fun initView(bundle: Bundle?) {
        EventBus.getDefault().register(this)
        // The QR scanner icon is shown only to logged-in users; loginSuccess and logout toggle it
        // later.
        if (userService.isLogin()) {
            iv_qr_code.visibility = View.VISIBLE
        } else {
            iv_qr_code.visibility = View.GONE
        }
        iv_qr_code.setOnClickListener(this)
        auto_text_view.setOnClickListener(this)
        loading_layout.setOnRetryListener(this)
        smart_refresh_layout.setOnRefreshListener(this)
        val layoutManager = LinearLayoutManager(context)
        lore_recycler_view.layoutManager = layoutManager
        itemDecoration.setShowFooter(false)
        lore_recycler_view.addItemDecoration(itemDecoration)
        // When the item animator starts a move, the header divider is turned back on, undoing
        // setShowHeader(false) from when the banner header was added.
        val animator = MoveAnimator().apply {
            setListener(object : MoveAnimator.MoveListener {
                override fun onMoveStarted() {
                    itemDecoration.setShowHeader(true)
                }
            })
        }
        lore_recycler_view.itemAnimator = animator
        // Releases the shared video player once the playing row scrolls out of view.
        lore_recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            private var firstVisible = 0
            private var lastVisible = 0

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                firstVisible = layoutManager.findFirstVisibleItemPosition()
                lastVisible = layoutManager.findLastVisibleItemPosition()
                //如果滑出去了，而且没按全屏销毁释放了
                if (GSYVideoManager.instance().playPosition >= 0) {
                    val position = GSYVideoManager.instance().playPosition
                    if (GSYVideoManager.instance().playTag == "RecyclerView2List"
                            && (position < firstVisible || position > lastVisible) && !isLandscape) {
                        GSYVideoManager.releaseAllVideos()
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        })
        // Load-more is bound to the RecyclerView before the adapter is set on it, and item child
        // clicks come back to onItemChildClick.
        adapter.run {
            setOnLoadMoreListener(this@LoreFragment, lore_recycler_view)
            lore_recycler_view.adapter = this
            setOnItemChildClickListener(this@LoreFragment)
        }
        // Gives -1 when nothing was saved, so the first refresh omits lastIndex.
        lastIndex = PreferenceUtils.getIntOrDefault("lore_last_index_key", -1)
        // State 0 is set before every initial load. loadFeed and feedErrorListener read it to
        // choose between a full-page state and a refresh-bar message.
        loading_layout.state = 0
        loadFeed()
    }

    /**
     * On API 23 and later, sets the light status bar flag when status bar space is applied and
     * clears it otherwise, changing only that bit of the decor view's flags.
     */
    override fun applyFitsSystemWindows(applyStatusBarSpace: Boolean) {
        super.applyFitsSystemWindows(applyStatusBarSpace)
        if (Build.VERSION.SDK_INT >= 23) {
            val window = activity?.window
            if (window != null) {
                window.decorView?.let {
                    it.systemUiVisibility = if (applyStatusBarSpace) {
                        it.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    } else {
                        it.systemUiVisibility and (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv())
                    }
                }
            }
        }
    }

    /**
     * Resetting the state to 0 makes a new failure show on the full page again instead of as a
     * toast.
     */
    override fun onRetry(state: Int) {
        loading_layout.state = 0
        loadFeed()
    }

    override fun onRefresh(refreshlayout: RefreshLayout?) {
        loadFeed()
    }

    override fun onLoadMoreRequested() {
        loadMore()
    }

    /**
     * Starts a refresh request for up to 30 newest items. Without network, a first load (state 0)
     * switches the layout to state 4, while a pull-to-refresh is ended with a toast instead.
     * Either way stop_bottom_gif is posted, which the other refresh outcomes post as well.
     */
    private fun loadFeed() {
        if (!AppUtils.isNetworkAvailable()) {
            if (loading_layout.state == 0) {
                loading_layout.state = 4
            } else {
                smart_refresh_layout.finishRefresh()
                ToastUtils.showToast("检查网络连接")
            }
            EventBus.getDefault().post("", "stop_bottom_gif")
            return
        }
        val method = Request.Method.GET
        // The identity is the user id when logged in and the device UUID otherwise. lastIndex is
        // appended only once a load has set it: lastIndex 57 adds &lastIndex=57, and -1 adds
        // nothing.
        val url = if (userService.isLogin()) {
            "http://feed.portal.example/api/v2/source/refresh?pageSize=30&platForm=2&userIden=${userService.getUserIden()}" +
                    if (lastIndex == -1) "" else "&lastIndex=$lastIndex"
        } else {
            "http://feed.portal.example/api/v2/source/refresh?pageSize=30&platForm=2&userIden=${AppUtils.getUuid()}" +
                    if (lastIndex == -1) "" else "&lastIndex=$lastIndex"
        }
        val type = object : TypeToken<FeedBean>() {}.type
        // Tagged with the fragment so that onDestroy's cancelAll drops it.
        PHPResponseRequest(method, type, url, feedListener, feedErrorListener).apply {
            tag = this@LoreFragment
        }.also {
            queue.add(it)
        }
    }

    /**
     * Fetches the next 20 items after lastIndex. Unlike loadFeed it has no network check and
     * always sends lastIndex, even when it is -1.
     */
    private fun loadMore() {
        val method = Request.Method.GET
        val url = if (userService.isLogin()) {
            "http://feed.portal.example/api/v2/source/loading?pageSize=20&platForm=2&userIden=${userService.getUserIden()}&lastIndex=${lastIndex}"
        } else {
            "http://feed.portal.example/api/v2/source/loading?pageSize=20&platForm=2&userIden=${AppUtils.getUuid()}&lastIndex=${lastIndex}"
        }
        val type = object : TypeToken<FeedBean>() {}.type
        PHPResponseRequest(method, type, url, loadMoreListener, loadMoreErrorListener).apply {
            tag = this@LoreFragment
        }.also {
            queue.add(it)
        }
    }

    /**
     * Refresh callbacks. count is written in onResponse and read in onSuccess to word the banner.
     */
    private val feedListener = object : PHPResponseRequest.Listener<FeedBean> {
        private var count = 0

        // Prepares a refresh page in place. It types the new items and inserts the stored ads; if
        // the adapter already holds items, it merges the old list behind the new one and places
        // one feedType 6 item between them. The cast lets ads and that item be inserted into the
        // parsed list.
        override fun onResponse(result: PHPResponseBean<FeedBean>) {
            val data = result.result?.data as MutableList<DataBean>?
            if (data.isNullOrEmpty()) {
                count = 0
                return
            }
            bindFeedTypes(data)
            // Counted before the ads are added, so the banner reports only items from the server.
            count = data.size
            ad1?.let {
                // ad1 goes to index 2, then ad2 to index 5 of the already extended list. Example:
                // 30 items become 31 with ad1 at 2, then 32 with ad2 at 5. With 3 items only ad1
                // is added, since the list then has 4 entries.
                if (data.size > 1) {
                    data.add(2, it)
                }
            }
            ad2?.let {
                if (data.size > 4) {
                    data.add(5, it)
                }
            }
            // On the first load the adapter is empty, so the page is kept as it is, with no merge
            // and no feedType 6 item.
            val oldData = adapter.getData()
            if (oldData.isEmpty()) return
            // Index just past the new items and their ads. Example: 30 items plus two ads give 32.
            val position: Int = data.size
            // The old page's ads are dropped before merging, so only the new ads remain. Index 5
            // is removed before index 2 because removing 2 first would shift the old item at 5
            // down to 4. This edits the list that adapter.getData() returns.
            if (oldData.size > 5 && oldData[5].isAd) {
                oldData.removeAt(5)
            }
            if (oldData.size > 2 && oldData[2].isAd) {
                oldData.removeAt(2)
            }
            data.addAll(oldData)
            // An earlier feedType 6 item among the old items is taken out so only the new one
            // remains.
            val recommend = oldData.firstOrNull { it.feedType == 6 }
            recommend?.let {
                data.remove(it)
            }
            //加到刷新的末尾
            val dataBean = FeedBean.DataBean()
            dataBean.feedType = 6//把推荐加到末尾
            // Placed between the fresh items and the old ones. Example: 32 new entries plus 48 old
            // ones make 80; removing the old feedType 6 item leaves 79, and the new one goes in at
            // index 32, giving 80 again.
            data.add(position,dataBean)
            PreferenceUtils.putLong("recommend_time",System.currentTimeMillis())
        }

        // Applies a refresh: shows the page, saves lastIndex and briefly shows a count banner
        // above the list.
        override fun onSuccess(result: FeedBean) {
            if (ActivityUtils.isActivityDestroyed(activity)) {
                return
            }
            EventBus.getDefault().post("", "stop_bottom_gif")
            smart_refresh_layout.finishRefresh(0)
            val data = result.data
            // An empty page shows state 2 when nothing is on screen. Otherwise it keeps the
            // current list and only shows a toast; lastIndex is untouched in both cases.
            if (data.isNullOrEmpty()) {
                if (adapter.getData().isEmpty()) {
                    loading_layout.state = 2
                } else {
                    ToastUtils.showToast("没有最新内容了")
                }
                return
            }
            lastIndex = result.lastIndex
            PreferenceUtils.putInt("lore_last_index_key", lastIndex)
            // setNewData replaces the whole list, so any merge with older items has to be in data
            // already.
            adapter.setNewData(data)
            loading_layout.state = 1
            lore_recycler_view.scrollToPosition(0)
            // Up to 20 items the banner gives the exact count, for example 12. Above 20, such as a
            // full 30-item page, it uses a fixed phrase.
            if (count <= 20) tvRecommend.text = "已加载${count}条推荐内容" else tvRecommend.text = "已加载一组推荐内容"
            // Skipped while an earlier banner is still attached. The header divider is hidden
            // while the banner is in. The banner zooms in over 250 ms and is removed after 1500
            // ms, and MoveAnimator's listener turns the divider back on when items next move.
            if (tvRecommend.parent == null) {
                itemDecoration.setShowHeader(false)
                adapter.addHeaderView(tvRecommend, 0)
                YoYo.with(Techniques.ZoomIn)
                        .duration(250)
                        .playOn(tvRecommend)
                tvRecommend.postDelayed({
                    adapter.removeHeaderView(tvRecommend)
                }, 1500)
            }
        }
    }

    /**
     * Refresh failure uses the same split as loadFeed's no-network branch: state 3 for a first
     * load, and otherwise a toast with the message.
     */
    private val feedErrorListener = object : PHPResponseRequest.ErrorListener {
        override fun onError(msg: String?) {
            if (ActivityUtils.isActivityDestroyed(activity)) {
                return
            }
            if (loading_layout.state == 0) {
                loading_layout.state = 3
            } else {
                smart_refresh_layout.finishRefresh()
                ToastUtils.showToast(msg)
            }
            EventBus.getDefault().post("", "stop_bottom_gif")
        }
    }

    /**
     * Load-more callbacks. onResponse only types the items; no ads are inserted and nothing is
     * merged.
     */
    private val loadMoreListener = object : PHPResponseRequest.Listener<FeedBean> {
        override fun onResponse(result: PHPResponseBean<FeedBean>) {
            val data = result.result?.data
            if (data.isNullOrEmpty()) {
                return
            }
            bindFeedTypes(data)
        }

        override fun onSuccess(result: FeedBean) {
            if (ActivityUtils.isActivityDestroyed(activity)) {
                return
            }
            // lastIndex is saved before the empty check, so even an empty final page moves the
            // cursor.
            lastIndex = result.lastIndex
            PreferenceUtils.putInt("lore_last_index_key", lastIndex)
            val data = result.data
            if (data.isNullOrEmpty()) {
                adapter.loadMoreEnd()
                return
            }
            adapter.run {
                addData(data)
                // A short page ends paging. Example: 12 items call loadMoreEnd, while exactly 20
                // call loadMoreComplete and allow another request.
                if (data.size < 20) {
                    loadMoreEnd()
                } else {
                    loadMoreComplete()
                }
            }
        }
    }
    private val loadMoreErrorListener = object : PHPResponseRequest.ErrorListener {
        override fun onError(msg: String?) {
            if (ActivityUtils.isActivityDestroyed(activity)) {
                return
            }
            // Lets the adapter show its failed load-more state. lastIndex is unchanged, so a retry
            // asks for the same page.
            adapter.loadMoreFail()
        }
    }


    /**
     * Sets feedType on each item from its source fields, and onItemChildClick switches on the
     * values set here. Items with any other source_type keep the feedType they arrived with.
     */
    private fun bindFeedTypes(data: List<DataBean>) {
        data.forEach { dataBean ->
            when (dataBean.source_type) {
                1 -> {
                    // For source_type 1, a video URL wins, then a missing pic string. Otherwise
                    // pic is parsed as a JSON list of images and the count decides: 0 gives 1, 1
                    // gives 2, 4 gives 4, and 2, 3, 5 or more give 3.
                    when {
                        !dataBean.videoUrl.isNullOrEmpty() -> {
                            dataBean.feedType = 5
                        }
                        dataBean.pic.isNullOrEmpty() -> {
                            dataBean.feedType = 1
                        }
                        else -> {
                            // On a parse error imageBean keeps its earlier value, and that value
                            // decides the type below. If it is null, the item keeps its incoming
                            // feedType.
                            try {
                                dataBean.imageBean = gson.fromJson(dataBean.pic, object : TypeToken<List<LoreImageBean>>() {}.type)
                            } catch (e: JsonParseException) {
                                // unparsable image list: leave the item as it is
                            }
                            dataBean.imageBean?.let {
                                when (it.size) {
                                    0 -> dataBean.feedType = 1
                                    1 -> dataBean.feedType = 2
                                    4 -> dataBean.feedType = 4
                                    else -> dataBean.feedType = 3
                                }
                            }
                        }
                    }
                }
                2 -> {
                    dataBean.feedType = 21
                }
                5 -> {
                    // Content types 2, 4 and 5 map to 12, 14 and 15, and anything else maps to 11.
                    // These four values are the ones the link, title and share handlers treat as
                    // articles.
                    when (dataBean.article_content_type) {
                        2 -> dataBean.feedType = 12
                        4 -> dataBean.feedType = 14
                        5 -> dataBean.feedType = 15
                        else -> dataBean.feedType = 11
                    }
                }
                else -> {

                }
            }
        }
    }

    /**
     * Handles the title bar buttons and the push dialog buttons. The lateinit dialog views are
     * compared last, so they are read only for clicks from neither title bar view. In this class
     * that leaves only the dialog buttons, which were assigned together with the dialog.
     */
    override fun onClick(v: View?) {
        if (v === iv_qr_code) {
            activity?.let {
                val intent = Intent(it, CaptureActivity::class.java)
                it.startActivity(intent)
                it.overridePendingTransition(com.welnetro.base.R.anim.anim_in_from_right, com.welnetro.base.R.anim.anim_out_to_left)
            }

        } else if (v === auto_text_view) {
            ARouter.getInstance().build("/app/SearchDetailActivity").navigation()
        } else if (v === tvNo) {
            EventTracker.sendEvent("event_lore_index_push_no")
            // subscribePosition was set by the subscribe tap that led to this dialog.
            pushSetting(0, adapter.getData()[subscribePosition].columnId)
        } else if (v === tvOk) {
            EventTracker.sendEvent("event_lore_index_push_yes")
            pushSetting(1, adapter.getData()[subscribePosition].columnId)
        }
    }

    /**
     * Sends the push choice for a column, flag 1 for yes and 0 for no. Without network it returns
     * without a message and the dialog stays open; both listeners close it.
     */
    private fun pushSetting(flag: Int?, columnId: Int) {
        if (!AppUtils.isNetworkAvailable()) return
        val method = Request.Method.GET
        val url = "http://app.portal.example/app/v2/toPush?userIden=${userService.getUserIden()}" +
                "&counmId=$columnId&isPush=$flag"
        ApiJsonObjectRequest(method, url, null, pushSettingResponse, pushSettingError).apply {
            tag = this@LoreFragment
        }.also {
            queue.add(it)
        }
    }

    /**
     * Routes taps on views inside feed rows. position is an index into adapter.getData(), and
     * positions at or past its size are ignored. The scale-up transition starts from the centre of
     * the tapped view and is passed to most destinations.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
        EventBus.getDefault().post("", "stop_bottom_gif")
        if (this.adapter.getData().size <= position) {
            return
        }
        val optionsCompat = ActivityOptionsCompat.makeScaleUpAnimation(view, view.width / 2,
                view.height / 2, 0, 0)
        val dataBean = this.adapter.getData()[position]
        // Ad rows only open the ad page. Title and column views use adUrl, image views use
        // adPicUrl, and every other view does nothing.
        if (dataBean.isAd) {
            when (view.id) {
                R.id.iv_column,R.id.tv_column_title,R.id.tv_lore_title,R.id.tv_title -> {
                    ARouter.getInstance()
                            .build("/app/AdDetailActivity")
                            .withString("url", dataBean.adUrl)
                            .navigation()
                }
                R.id.iv_image,R.id.iv_pic -> {
                    ARouter.getInstance()
                            .build("/app/AdDetailActivity")
                            .withString("url", dataBean.adPicUrl)
                            .navigation()
                }
            }
            return

        }
        when (view.id) {
            // Link icon. Articles open the web page screen by article_id, entries open by title,
            // and everything else goes through the URL checks below.
            R.id.iv_link -> {
                when (dataBean.feedType) {
                    11, 12, 14, 15 -> {
                        EventTracker.sendEvent("event_index_jiemi_link") {
                            ArticleParams(dataBean)(it)
                        }
                        ARouter.getInstance()
                                .build("/app/WebviewActivity")
                                .withString("entry", "百科解密")
                                .withString("url", "http://articles.portal.example/article/detail?id=" + dataBean.article_id)
                                .navigation()
                    }
                    21 -> {
                        ARouter.getInstance().build("/app/EntryDetailActivity").withString("entry", dataBean.title).navigation()
                    }
                    else -> {
                        EventTracker.sendEvent("event_index_lore_link") {
                            ColumnCardParams(dataBean)(it)
                        }
                        // Items without a URL do nothing.
                        val url = dataBean.url ?: return
                        // URLs outside the two wiki prefixes open in LinkActivity. For a wiki URL
                        // the entry name is the text after the prefix, cut at the button marker if
                        // it is present: prefix plus Foo&prd=button_doc_entry gives Foo, and
                        // prefix plus Foo gives Foo. An empty name, or a marker found before the
                        // prefix ends, also falls back to LinkActivity.
                        if (!url.startsWith("http://www.portal.example/wiki/") && !url.startsWith("http://www.portal.example/gwiki/")) {
                            openLink(dataBean, optionsCompat, position)
                            return
                        }
                        val startIndex: Int = if (url.startsWith("http://www.portal.example/wiki/")) {
                            "http://www.portal.example/wiki/".length
                        } else {
                            "http://www.portal.example/gwiki/".length
                        }
                        val endIndex = url.indexOf("&prd=button_doc_entry")
                        var entry: String? = null
                        if (endIndex == -1) {
                            entry = url.substring(startIndex)
                        } else if (endIndex >= startIndex) {
                            entry = url.substring(startIndex, endIndex)
                        }
                        if (!entry.isNullOrEmpty()) {
                            ARouter.getInstance().build("/app/EntryDetailActivity").withString("entry", entry).navigation()
                        } else {
                            openLink(dataBean, optionsCompat, position)
                        }
                    }
                }
            }
            // Comment, play, description and image taps all open the detail screen; only the
            // comment and description taps are tracked.
            R.id.ll_comment, R.id.iv_start, R.id.tv_desc, R.id.iv_image -> {
                if (view.id == R.id.ll_comment) {
                    EventTracker.sendEvent("event_index_lore_comment") {
                        ColumnCardParamsAltThree(dataBean)(it)
                    }
                } else if (view.id == R.id.tv_desc) {
                    EventTracker.sendEvent("event_index_lore_topic_title") {
                        ColumnCardParamsAltFour(dataBean)(it)
                    }
                }
                ARouter.getInstance().build("/Lore/LoreDetailActivity")
                        .withString("lore_id", dataBean.id.toString() + "")
                        .withInt("comment_count", dataBean.commentCount)
                        .withOptionsCompat(optionsCompat)
                        .navigation()
            }

            R.id.ll_like -> {
                EventTracker.sendEvent("event_index_lore_like") {
                    ColumnCardParamsAltFive(dataBean)(it)
                }
                // Position and view are kept for praiseResponse. The request asks for the opposite
                // of the current state: isPraise 1 sends 0, and anything else sends 1.
                likePosition = position
                likeView = view
                val praise = if (dataBean.isPraise == 1) 0 else 1
                praise(dataBean.id, praise)
            }

            R.id.iv_column, R.id.tv_column_title -> {
                // Entry items open their first category, and only when they have one; other items
                // open their column.
                if (dataBean.feedType == 21) {
                    if (!dataBean.categoryList.isNullOrEmpty()) {
                        EventTracker.sendEvent("event_index_entry_classification") {
                            WordCategoryParamsAltTwo(dataBean)(it)
                        }
                        ARouter.getInstance().build("/Lore/MicroBaikeActivity")
                                .withString("category_name", dataBean.categoryList!![0].categoryName)
                                .withOptionsCompat(optionsCompat)
                                .navigation()
                    }
                } else {
                    EventTracker.sendEvent("event_index_lore_detail") {
                        ColumnCardParams(dataBean)(it)
                    }
                    ARouter.getInstance().build("/Lore/ColumnDetailActivity")
                            .withInt("column_id", dataBean.columnId)
                            .withOptionsCompat(optionsCompat)
                            .navigation()
                }
            }

            R.id.tv_subscribe -> {
                // Stored before the request so that the response and the push dialog know which
                // item to update.
                subscribePosition = position
                subscribe(dataBean.columnId, dataBean.isSubscribe)
            }

            // Builds the share card extras by item kind. Articles use their cover image or the
            // first image of their list, and entries use their first category and title. Other
            // items use their column and the first image in the pic JSON array.
            R.id.iv_share -> {
                val postcard = ARouter.getInstance().build("/Lore/ShareCardActivity")
                val item = this.adapter.getData()[position]
                when (item.feedType) {
                    11, 12, 14, 15 -> {
                        postcard.withString("lore_title", item.article_title)
                                .withString("lore_desc", item.article_summary)
                                .withString("url", "http://articles.portal.example/article/detail?id=" + item.article_id)
                                .withString("type", "jiemi")
                        if (!item.article_img.isNullOrEmpty()) {
                            postcard.withString("lore_img", item.article_img)
                        } else if (!item.article_img_list.isNullOrEmpty()) {
                            postcard.withString("lore_img", item.article_img_list!![0])
                        }
                    }
                    21 -> {
                        postcard.withString("column_title", if (!item.categoryList.isNullOrEmpty()) item.categoryList!![0].categoryName else "")
                                .withString("lore_title", item.title)
                                .withString("lore_desc", item.summary)
                                .withString("url", "http://www.portal.example/gwiki/" + item.title)
                                .withString("lore_img", item.firstimg)
                                .withString("type", "entry")
                    }
                    else -> {
                        postcard.withString("column_img", item.columnPic)
                                .withString("column_title", item.columnName)
                                .withString("lore_title", item.title)
                                .withString("lore_desc", item.content)
                                .withInt("column_id", item.columnId)
                                .withString("lore_id", item.id.toString())
                                .withString("type", "lore")
                        // pic is read as a JSON array of objects with an img field. An empty img,
                        // or JSON that cannot be parsed, leaves the card without an image.
                        try {
                            val imgJsonArray = JSONArray(item.pic)
                            if (imgJsonArray.length() > 0) {
                                val pic = imgJsonArray.optJSONObject(0).optString("img")
                                if (pic != "") {
                                    postcard.withString("lore_img", pic)
                                }
                            }
                        } catch (e: JSONException) {
                            // share without an image
                        }
                    }
                }
                postcard.navigation()
            }

            R.id.iv_ad -> {
                ARouter.getInstance()
                        .build("/app/AdDetailActivity")
                        .withString("url", this.adapter.getData()[position].adUrl)
                        .withOptionsCompat(optionsCompat)
                        .navigation()
            }

            // Scrolls to the top and starts a pull-to-refresh after 200 ms, which ends in loadFeed
            // through onRefresh.
            R.id.ll_refresh -> {
                lore_recycler_view.scrollToPosition(0)
                smart_refresh_layout.autoRefresh(200)
            }
            // Image grid taps open the viewer at the tapped index, 0 to 3, with the item's raw pic
            // JSON as the image list.
            R.id.iv_image_1, R.id.iv_image_2, R.id.iv_image_3, R.id.iv_image_4 -> {
                EventTracker.sendEvent("event_index_lore_pic") {
                    ColumnCardAltParams(dataBean)(it)
                }
                EventTracker.sendEvent("event_lore_index_pic")
                val index = when (view.id) {
                    R.id.iv_image_1 -> 0
                    R.id.iv_image_2 -> 1
                    R.id.iv_image_3 -> 2
                    else -> 3
                }
                ARouter.getInstance().build("/Lore/ViewImageActivity")
                        .withString("type", "lore")
                        .withInt("position", index)
                        .withString("pic", dataBean.pic)
                        .navigation()
            }
            // Single image taps send a one-element list, holding firstimg for entries and
            // article_img otherwise.
            R.id.iv_pic -> {
                val list = arrayListOf<LoreImageBean>()
                val imageBean = LoreImageBean()
                list.add(imageBean)
                if (dataBean.feedType == 21) {
                    EventTracker.sendEvent("event_index_entry_pic") {
                        WordCategoryParams(dataBean)(it)
                    }
                    imageBean.img = dataBean.firstimg
                    ARouter.getInstance().build("/Lore/ViewImageActivity")
                            .withString("type", "entry")
                            .withString("pic", gson.toJson(list))
                            .navigation()
                } else {
                    EventTracker.sendEvent("event_index_jiemi_pic") {
                        ArticleParamsAlt(dataBean)(it)
                    }
                    imageBean.img = dataBean.article_img
                    ARouter.getInstance().build("/Lore/ViewImageActivity")
                            .withString("type", "jiemi")
                            .withString("pic", gson.toJson(list))
                            .navigation()
                }
            }
            // Only non-entry items react here; entry items ignore title and summary taps.
            R.id.tv_title, R.id.tv_summary -> {
                if (dataBean.feedType != 21) {
                    //百科解密
                    EventTracker.sendEvent("event_index_jiemi_title") {
                        ArticleParamsAltTwo(dataBean)(it)
                    }
                    ARouter.getInstance()
                            .build("/app/WebviewActivity")
                            .withString("entry", "百科解密")
                            .withString("url", "http://articles.portal.example/article/detail?id=" + dataBean.article_id)
                            .navigation()
                }
            }
            // The tracking event needs a category, but the entry screen opens either way.
            R.id.cl_micro_baike -> {
                if (!dataBean.categoryList.isNullOrEmpty()) {
                    EventTracker.sendEvent("event_index_entry_name_summary") {
                        WordCategoryParamsAlt(dataBean)(it)
                    }
                }
                ARouter.getInstance().build("/app/EntryDetailActivity").withString("entry", dataBean.title).navigation()
            }

            // The tapped index, 0 to 2, and every URL in article_img_list are sent as
            // LoreImageBean JSON; a null list sends an empty one.
            R.id.iv_pic1, R.id.iv_pic2, R.id.iv_pic3 -> {
                //点击百科解密图片，调用图片查看模块，把所有图片以LoreImageBean传递过去
                EventTracker.sendEvent("event_index_jiemi_pic") {
                    ArticleParamsAltThree(dataBean)(it)
                }
                val index = when (view.id) {
                    R.id.iv_pic1 -> 0
                    R.id.iv_pic2 -> 1
                    R.id.iv_pic3 -> 2
                    else -> 0
                }
                val list = arrayListOf<LoreImageBean>()
                dataBean.article_img_list?.forEach {
                    val bean = LoreImageBean().apply {
                        img = it
                    }
                    list.add(bean)
                }
                ARouter.getInstance().build("/Lore/ViewImageActivity")
                        .withString("type", "jiemi")
                        .withInt("position", index)
                        .withString("pic", gson.toJson(list))
                        .navigation()
            }
        }
    }

    /**
     * Opens a link in LinkActivity, passing the column, the text, the counts and the like state
     * along with the URL.
     */
    private fun openLink(dataBean: DataBean, optionsCompat: ActivityOptionsCompat, position: Int) {
        ARouter.getInstance()
                .build("/Lore/LinkActivity")
                .withString("url", dataBean.url)
                .withString("column_pic", dataBean.columnPic)
                .withString("column_name", dataBean.columnName)
                .withString("lore_title", dataBean.title)
                .withString("lore_content", dataBean.content)
                .withInt("column_id", dataBean.columnId)
                .withString("lore_id", dataBean.id.toString() + "")
                .withInt("comment_count", dataBean.commentCount)
                .withInt("like_count", dataBean.praiseCount)
                .withInt("like_state", dataBean.isPraise)
                .withOptionsCompat(optionsCompat)
                .navigation()
    }

    /**
     * Toggles the subscription of a column, checking network before login, which is the reverse of
     * praise. A null or 0 isSubscribe sends 1, and anything else sends 0. The user name is
     * URL-encoded in UTF-8 because it goes into the query string.
     */
    private fun subscribe(columnId: Int, isSubscribe: Int?) {
        //先判断网络
        if (!AppUtils.isNetworkAvailable()) {
            ToastUtils.showToast("请检查网络连接")
            return
        }
        if (!userService.isLogin()) {
            userService.openLogin(activity!!)
            return
        }
        pd.show()
        val subscribe = if (isSubscribe != null && isSubscribe != 0) 0 else 1//订阅状态反一下
        val method = Request.Method.GET
        val userName = URLEncoder.encode(userService.getUserName(), "UTF-8")
        val url = "http://app.portal.example/app/v2/toSubscribe?userIden=${userService.getUserIden()}" +
                "&counmId=$columnId&userName=$userName&isSubscribe=$subscribe"
        ApiJsonObjectRequest(method, url, null, subscribeResponse, subscribeError).apply {
            tag = this@LoreFragment
        }.also {
            queue.add(it)
        }
    }

    /**
     * On success, flips the tapped item's isSubscribe and copies the new value to every other
     * loaded item of the same column, so all its rows agree. Subscribing then opens the push
     * dialog. Its title is set after pushDialog is read, because that read is what assigns
     * tvTitle.
     */
    private val subscribeResponse = Response.Listener<JSONObject> {
        if (ActivityUtils.isActivityDestroyed(activity)) {
            return@Listener
        }
        pd.dismiss()
        val success = it.optBoolean("success")
        if (success) {
            adapter.getData()[subscribePosition].apply {
                isSubscribe = if (isSubscribe == 0) 1 else 0
            }.also { itemBean ->
                val subscribeList = this.adapter.getData().filter {
                    it.columnId == itemBean.columnId && it.isSubscribe != itemBean.isSubscribe
                }
                subscribeList.forEach {
                    it.isSubscribe = itemBean.isSubscribe
                }
                adapter.notifyDataSetChanged()
                when (itemBean.isSubscribe) {
                    1 -> {
                        EventTracker.sendEvent("event_lore_index_subscribe")
                        pushDialog?.show()
                        val content = "已订阅【${itemBean.columnName}】需要更新时推送消息吗？"
                        val ss = SpannableString(content)
                        // Bolds the column name together with its brackets. The prefix is 3
                        // characters, so for a 4-character name the span runs from 3 to 9,
                        // covering the opening bracket at 3, the name at 4 to 7 and the closing
                        // bracket at 8.
                        ss.setSpan(StyleSpan(Typeface.BOLD), 3, itemBean.columnName!!.length + 3 + 2,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        tvTitle.text = ss
                    }
                    else -> {
                        EventTracker.sendEvent("event_lore_index_subscribe_cancel")
                    }
                }
            }
        } else {
            ToastUtils.showToast("操作失败" + it.optString("msg"))
        }
    }
    /**
     * Closes the push dialog whether or not the server accepted the choice, then reports the
     * result.
     */
    private val pushSettingResponse = Response.Listener<JSONObject> {
        if (ActivityUtils.isActivityDestroyed(activity)) {
            return@Listener
        }
        pushDialog?.dismiss()
        val success = it.optBoolean("success")
        if (success) {
            ToastUtils.showToast("设置完成")
            return@Listener
        }
        ToastUtils.showToast("操作失败" + it.optString("msg"))
    }

    private val subscribeError = Response.ErrorListener {
        if (ActivityUtils.isActivityDestroyed(activity)) {
            return@ErrorListener
        }
        pd.dismiss()
        ToastUtils.showToast("操作失败${it.message}")
    }

    private val pushSettingError = Response.ErrorListener {
        if (ActivityUtils.isActivityDestroyed(activity)) {
            return@ErrorListener
        }
        ToastUtils.showToast("操作失败${it.message}")
        pushDialog?.dismiss()
    }

    /**
     * Sends a like or an unlike for the item id, checking login before network.
     */
    private fun praise(id: Int?, praise: Int?) {
        if (!userService.isLogin()) {
            userService.openLogin(activity!!)
            return
        }
        if (!AppUtils.isNetworkAvailable()) {
            ToastUtils.showToast("请检查网络连接")
            return
        }
        pd.show()
        val method = Request.Method.GET
        val userName = URLEncoder.encode(userService.getUserName(), "UTF-8")
        val url = "http://app.portal.example/app/v2/doPraise/?id=$id&userNick=$userName&userIden=${userService.getUserIden()}&isPraise=$praise"
        ApiJsonObjectRequest(method, url, null, praiseResponse, praiseError).apply {
            tag = this@LoreFragment
        }.also {
            queue.add(it)
        }
    }

    /**
     * On success, flips the like by reading the item's current state again rather than the value
     * that was sent. A like shows the animation on the saved view and adds one to the count, and
     * an unlike subtracts one. Adapter positions count header views, so with the banner showing,
     * data index 4 is adapter position 5.
     */
    private val praiseResponse = Response.Listener<JSONObject> {
        if (ActivityUtils.isActivityDestroyed(activity)) {
            return@Listener
        }
        pd.dismiss()
        val success = it.optBoolean("success")
        if (success) {
            val itemBean = adapter.getData()[likePosition]
            val isPraise = if (itemBean.isPraise == 0) 1 else 0
            if (isPraise == 1) {
                goodView.show(this@LoreFragment.likeView)
                itemBean.praiseCount += 1
            } else {
                itemBean.praiseCount -= 1
            }
            itemBean.isPraise = isPraise
            adapter.notifyItemChanged(likePosition + adapter.headerLayoutCount)
        } else {
            ToastUtils.showToast("操作失败" + it.optString("msg"))
        }
    }

    private val praiseError = Response.ErrorListener {
        if (ActivityUtils.isActivityDestroyed(activity)) {
            return@ErrorListener
        }
        pd.dismiss()
        ToastUtils.showToast("操作失败${it.message}")
    }

    /**
     * Login and logout both discard the feed and its cursor and reload from the start for the new
     * identity. They differ only in whether the QR icon is shown.
     */
    @Subscriber(tag = "login_success")
    private fun loginSuccess(tag: String) {
        lastIndex = -1
        PreferenceUtils.remove2("lore_last_index_key")
        adapter.setNewData(null)
        loading_layout.state = 0
        iv_qr_code?.let {
            it.visibility = View.VISIBLE
        }
        loadFeed()
    }

    @Subscriber(tag = "logout_success")
    private fun logout(tag: String) {
        lastIndex = -1
        PreferenceUtils.remove2("lore_last_index_key")
        adapter.setNewData(null)
        loading_layout.state = 0
        iv_qr_code?.let {
            it.visibility = View.GONE
        }
        loadFeed()
    }

    @Subscriber(tag = "update_subscribe")
    private fun updateSubscribeState(event: SubscribeEvent) {
    }

    /**
     * Syncs a comment count changed elsewhere, skipping events this fragment sent itself. The item
     * is found by comparing its id as a string with loreId, and only the first match is updated.
     */
    @Subscriber(tag = "update_comment_count")
    private fun updateCommentCount(event: SubscribeEvent) {
        if (event.sender == this) return
        adapter.getData().withIndex()
                .firstOrNull { it.value.id.toString() == event.loreId }
                ?.let {
                    it.value.commentCount = event.count
                    adapter.notifyItemChanged(it.index + adapter.headerLayoutCount)
                }
    }

    /**
     * Applies a like change made elsewhere: sets isPraise to the event state and moves the count
     * by one in that direction.
     */
    @Subscriber(tag = "update_like_state")
    private fun liked(event: SubscribeEvent) {
        if (event.sender == this) {
            return
        }
        adapter.getData().withIndex()
                .firstOrNull { it.value.id.toString() == event.loreId }
                ?.let {
                    it.value.isPraise = event.state
                    if (event.state == 1) {
                        it.value.praiseCount += 1
                    } else {
                        it.value.praiseCount -= 1
                    }
                    adapter.notifyItemChanged(it.index + adapter.headerLayoutCount)
                }
    }

    /**
     * Keeps isLandscape current for the scroll listener.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        isLandscape = newConfig!!.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    /**
     * Pauses and resumes the shared video player together with the fragment.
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
     * Cancels every request tagged with this fragment, stops EventBus delivery and releases any
     * player.
     */
    override fun onDestroy() {
        super.onDestroy()
        queue.cancelAll(this)
        EventBus.getDefault().unregister(this)
        GSYVideoManager.releaseAllVideos()
    }

    /**
     * Acts only after a successful load (state 1). start_bottom_gif is posted only if the refresh
     * actually started, and the refresh paths post stop_bottom_gif when they finish.
     */
    @Subscriber(tag = "refresh_home_list")
    private fun refreshList(str:String){
        if(loading_layout.state == 1){
            lore_recycler_view.scrollToPosition(0)
            if(smart_refresh_layout.autoRefresh(200)){
                EventBus.getDefault().post("", "start_bottom_gif")
            }
        }
    }

    /**
     * Reads a stored ad as a DataBean JSON string, marks it as an ad, and maps moduleType 0, 1, 2
     * and 3 to feedType 3, 2, 5 and 14, with anything else giving 11. An empty stored string, or
     * JSON that Gson cannot parse, gives null, and the ad is then left out of the feed.
     */
    private fun loadAd(key: String): DataBean? {
        var item: DataBean? = null
        val value = PreferenceUtils.getString2(key)
        if (value == "") {
            return null
        }
        try {
            item = gson.fromJson<DataBean>(value, DataBean::class.java)
            item.isAd = true
            item.feedType = when (item.moduleType) {
                0 -> 3
                1 -> 2
                2 -> 5
                3 -> 14
                else -> 11
            }
        } catch (e: JsonParseException) {
            item = null
        }
        return item
    }

}
