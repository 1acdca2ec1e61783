/*
 * Shows a paged, searchable list of the user's subscribed topics and lets the user switch push on
 * or off for a topic, or open its column or card. Every list fetch goes through loadSubscribes:
 * onCreate, search, clear, retry and load-more all call it. It uses et_search.isEnabled as an
 * in-flight lock, and onSuccess or onError releases that lock. The page counter starts at 0 and
 * decides whether results replace or extend the list and which loading layout shows empty or error
 * states. Push changes use a separate JSON request whose listener flips the row remembered in
 * position, and all requests are tagged with the activity so they can be cancelled.
 */
package com.welnetro.lore.activity

import android.content.Context
import android.os.Bundle
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.view.ViewCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.chad.library.adapter.base.BaseQuickAdapter
import com.welnetro.base.base.BaseActivity
import com.welnetro.base.service.EventTracker
import com.welnetro.base.service.UserService
import com.welnetro.base.util.ActivityUtils
import com.welnetro.wiki.net.ApiJsonRequest as ApiJsonObjectRequest
import com.welnetro.base.util.AppUtils
import com.welnetro.base.util.AResultRequest
import com.welnetro.base.util.ToastUtils
import com.welnetro.base.util.VolleyUtils
import com.welnetro.base.view.LoadingLayout
import com.welnetro.base.view.ProgressDialog2 as ProgressDialog
import com.welnetro.lore.R
import com.welnetro.lore.adapter.SubscribeAdapter
import com.welnetro.lore.bean.SubscribeBean
import com.welnetro.lore.view.DecorationItemDecoration
import com.welnetro.lore.view.SubtleDecorationProvider

import java.net.URLEncoder

import kotlinx.android.synthetic.main.activity_subscribe_list.*

import org.json.JSONObject

/**
 * Registered under an ARouter path so other modules open it by route; the activity itself acts as
 * adapter listener, list result and error listener, and retry listener.
 */
@Route(path = "/Lore/SubscribeListActivity")
class SubscribeListActivity : BaseActivity(), BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.RequestLoadMoreListener, AResultRequest.ErrorListener,
        AResultRequest.Listener<SubscribeBean>, LoadingLayout.RetryListener {
    private val adapter by lazy { SubscribeAdapter() }
    /**
     * Page index for the next list request; it stays 0 until the first non-empty response and then
     * rises by one per non-empty page, so after two loaded pages it is 2.
     */
    private var page = 0
    private val pd: ProgressDialog by lazy { ProgressDialog.createProgressDialog(this@SubscribeListActivity) }
    private val imm by lazy { getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager }
    private val queue: RequestQueue by lazy { VolleyUtils.getRequestQueue() }
    private val userService: UserService by lazy { ARouter.getInstance().build("/app/UserService").navigation() as UserService }
    /**
     * Row index of the latest push tap; responseListener reads it only when the reply arrives, so
     * it always refers to the most recent tap.
     */
    private var position = -1//刷新position位置推送状态

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscribe_list)
        updateTitle("话题订阅", true)
        // State 0 marks the outer layout as loading until the first list response arrives.
        loading_layout.state = 0
        loading_layout.setOnRetryListener(this)
        loading_layout_content.setOnRetryListener(this)
        val itemDecoration = DecorationItemDecoration()
        itemDecoration.setProvider(SubtleDecorationProvider(this))
        recycler_view.addItemDecoration(itemDecoration)
        adapter.setOnLoadMoreListener(this, recycler_view)
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = adapter
        adapter.setOnItemChildClickListener(this)
        et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // The clear icon is shown only while the search box holds text.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isEmpty()) {
                    iv_clear.visibility = View.GONE
                } else {
                    iv_clear.visibility = View.VISIBLE
                }
            }

        })
        // On the search key the list, page and pending list requests are reset before reloading;
        // the handler returns true to consume that action and false for any other.
        et_search.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                EventTracker.sendEvent("event_I_subscrible_search")
                loading_layout_content.state = 0
                adapter.setNewData(null as List<SubscribeBean>?)
                page = 0
                // The filter matches only AResultRequest instances tagged with this activity, so a
                // pending push request is not cancelled.
                queue.cancelAll(RequestQueue.RequestFilter { it is AResultRequest<*> && it.tag == this })
                // A cancelled request never reaches onSuccess or onError, so the lock is released
                // here or loadSubscribes would return early.
                et_search.isEnabled = true
                loadSubscribes()
                return@setOnEditorActionListener true
            }
            false
        }
        iv_clear.setOnClickListener(this)
        loadSubscribes()
    }

    /**
     * Clearing resets the query and page but leaves the old rows in the adapter until the page-0
     * response replaces them through setNewData.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        if (v == iv_clear) {
            et_search.setText(null)
            page = 0
            loading_layout_content.state = 0
            queue.cancelAll(RequestQueue.RequestFilter { it is AResultRequest<*> && it.tag == this })
            et_search.isEnabled = true
            loadSubscribes()
        }
    }

    /**
     * 卡片点击事件
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val width: Int = view.width / 2
        val height: Int = view.height / 2
        // The scale-up animation starts at the tapped view's centre with zero size, e.g. a 200x80
        // view grows from (100, 40).
        val options = ActivityOptionsCompat.makeScaleUpAnimation(view, width, height, 0, 0)
        val bean = this.adapter.data[position] as SubscribeBean
        when {
            view.id == R.id.iv_push -> {
                this.position = position
                //推送：0 不推送 1 推送
                if (bean.isPush != 0) {
                    EventTracker.sendEvent("event_I_subscrible_topic_push_no")
                    requestPush(0, bean.columnId)
                } else {
                    EventTracker.sendEvent("event_I_subscrible_topic_push_yes")
                    requestPush(1, bean.columnId)
                }
            }
            (view.id == R.id.tv_column_title) || (view.id == R.id.iv_column) -> {
                EventTracker.sendEvent("event_I_subscrible_topic") {
                    it["话题名称"] = bean?.columnName ?: ""
                    it["话题id"] = bean?.columnId.toString()
                }
                // The string columnId is parsed to Int; a null or non-numeric id sends 0.
                ARouter.getInstance().build("/Lore/ColumnDetailActivity")
                        .withInt("column_id", bean.columnId?.toIntOrNull() ?: 0)
                        .withOptionsCompat(options).navigation()
            }
            view.id == R.id.tv_lore_title -> {
                ARouter.getInstance().build("/Lore/LoreDetailActivity")
                        .withString("lore_id", bean.cardId.toString())
                        .withOptionsCompat(options).navigation()
            }
        }

    }

    /**
     * 话题推送状态设置
     */
    private fun requestPush(isPush: Int?, columnId: String?) {
        // The dialog stays up until responseListener or errorListener dismisses it.
        pd.show()
        val url = "http://api.example/app/v2/toPush?userIden=${userService.getUserIden()}&counmId=$columnId&isPush=$isPush"
        val request = ApiJsonObjectRequest(Request.Method.GET, url, null, responseListener, errorListener)
        // The tag lets onDestroy's cancelAll(this) drop this request.
        request.tag = this
        queue.add(request)
    }

    /**
     * When the success flag is false, the server message is shown and the row is left unchanged;
     * otherwise the stored isPush is flipped locally, 1 becoming 0 and any other value becoming 1.
     */
    private val responseListener = Response.Listener<JSONObject> {
        pd.dismiss()
        if (!it.optBoolean("success")) {
            ToastUtils.showToast("操作失败" + it.optString("msg"))
            return@Listener
        }

        val bean = adapter.data[position] as SubscribeBean
        bean.isPush = if (bean.isPush == 1) 0 else 1
        adapter.notifyItemChanged(position)

    }
    /**
     * Any network or parse failure only dismisses the dialog and shows the error message; the row
     * keeps its state.
     */
    private val errorListener = Response.ErrorListener {
        pd.dismiss()
        ToastUtils.showToast("操作失败" + it.message)
    }


    /**
     * 加载布局点击事件
     */
    override fun onRetry(flag: Int) {
        // Outer state not 1 means the first load never showed data, so the outer layout goes back
        // to loading; otherwise the inner content layout retries.
        if (loading_layout.state != 1) {
            loading_layout.state = 0
        } else {
            loading_layout_content.state = 0
        }
        loadSubscribes()
    }

    /**
     * 上拉加载更多
     */
    override fun onLoadMoreRequested() {
        // Any ongoing fling is stopped before the next page is requested.
        recycler_view.stopNestedScroll(ViewCompat.TYPE_NON_TOUCH)
        loadSubscribes()
    }

    private fun loadSubscribes() {
        // While a list request is in flight, the box is disabled, so overlapping load-more, retry
        // or search calls make no second request.
        if (!et_search.isEnabled) {
            return
        }
        var query = et_search.text.toString()
        query = query.trim()
        // A blank query adds no search parameter; otherwise it is URL-encoded, e.g. "a b" becomes
        // "&search=a+b".
        if (query != "") {
            query = "&search=" + URLEncoder.encode(query, "UTF-8")
        }
        // The lock is taken before the request is queued and is released only in onSuccess,
        // onError or a reset.
        et_search.isEnabled = false
        // The page counter is sent as the pageSize parameter, followed by the optional search
        // part.
        val url = "http://api.example/app/v2/subscribe/list?userIden=${userService.getUserIden()}&pageSize=$page${query}"
        val request = AResultRequest(SubscribeBean::class.java, url, this, this)
        request.tag = this
        queue.add(request)
    }

    /**
     * A press outside the focused view hides the keyboard and moves focus to ll_search, taking it
     * off the search box.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            if (AppUtils.isTouchOutsideView(currentFocus, ev)) {
                imm.hideSoftInputFromWindow(currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                ll_search.requestFocus()
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Returns early when the activity is destroyed, so no view is touched after teardown.
     */
    override fun onSuccess(result: List<SubscribeBean>) {
        if (ActivityUtils.isActivityDestroyed(this@SubscribeListActivity)) {
            return
        }
        et_search.isEnabled = true
        if (null == result || result.isEmpty()) {//没有更多
            // For an empty first page, an inner layout still loading (after search, clear or
            // retry) shows the empty state; otherwise the outer layout does.
            if (page == 0) {//没有数据
                if (loading_layout_content.state == 0) {
                    loading_layout_content.state = 2
                } else {
                    loading_layout.state = 2
                }
            } else {
                // An empty later page tells the adapter there is no more data.
                adapter.loadMoreEnd(true)
            }
        } else {
            if (page == 0) {//首次请求
                // A first page re-registers load-more, replaces the data and shows content in
                // whichever layout was loading.
                adapter.setOnLoadMoreListener(this, recycler_view)
                adapter.setNewData(result)
                if (loading_layout_content.state == 0) {
                    loading_layout_content.state = 1
                } else {
                    loading_layout.state = 1
                }
            } else {
                adapter.addData(result as Collection<SubscribeBean>)
                adapter.loadMoreComplete()
            }
            // Page advances only after a non-empty result, so an empty or failed load leaves it
            // unchanged and a retry asks for the same page.
            page++//结束请求
        }

    }


    /**
     * Mirrors onSuccess: first-page failures show state 3 in the loading layout, while later pages
     * mark load-more as failed.
     */
    override fun onError(msg: String) {
        if (ActivityUtils.isActivityDestroyed(this@SubscribeListActivity)) {
            return
        }
        et_search.isEnabled = true
        if (page == 0) {
            if (loading_layout_content.state == 0) {
                loading_layout_content.state = 3
            } else {
                loading_layout.state = 3
            }
        } else {
            adapter.loadMoreFail()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels every request tagged with this activity, both list and push requests.
        queue.cancelAll(this)
    }

}
