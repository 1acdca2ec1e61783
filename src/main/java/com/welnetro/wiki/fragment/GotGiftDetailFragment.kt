/*
 * Shows the user's gift exchange records as a list loaded 8 rows at a time. initView makes the
 * first request. loadData signs and sends a GET for pageNow, and Volley passes the reply to
 * handleResponse, which appends rows, advances pageNum and settles the footer or loading_layout,
 * or to onErrorResponse. Requests are tagged with the fragment, so each new load and onDestroyView
 * cancel older ones. From the empty state, retry posts an event and closes the activity instead of
 * reloading.
 */
package com.welnetro.wiki.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.welnetro.baike3g.R
import com.welnetro.base.base.BaseFragment
import com.welnetro.base.util.ActivityUtils
import com.welnetro.base.util.AppUtils
import com.welnetro.base.util.ToastUtils
import com.welnetro.base.util.VolleyUtils
import com.welnetro.base.view.LoadingLayout
import com.welnetro.wiki.AppInitProvider
import com.welnetro.wiki.adapter.GotGiftDetailAdapter
import com.welnetro.wiki.bean.ShopGotGiftDetailWrapper
import kotlinx.android.synthetic.main.fragment_got_gift_detail.*
import org.simple.eventbus.EventBus

/**
 * 积分商城 - 已获奖品 - 兑换记录
 */
class GotGiftDetailFragment : BaseFragment(), Response.ErrorListener, Response.Listener<String>, BaseQuickAdapter.RequestLoadMoreListener, LoadingLayout.RetryListener {

    private var userIden = AppInitProvider.userIdentity
    private val requestQueue = VolleyUtils.getRequestQueue()
    /**
     * Sent as pageNow. It advances only after a page with rows, so a failed load-more repeats the
     * same page.
     */
    private var pageNum = 1

    private val adapter = GotGiftDetailAdapter()

    override fun onResponse(response: String?) {
        handleResponse(response)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_got_gift_detail
    }

    override fun initView(savedInstanceState: Bundle?) {
        recycler_view.layoutManager = LinearLayoutManager(context)
        recycler_view.adapter = adapter
        adapter.setOnLoadMoreListener(this, recycler_view)

        loading_layout.setOnRetryListener(this)
        loading_layout.state = 0
        loadData()
    }

    private fun loadData() {
        requestQueue.cancelAll(this)
        val sb = StringBuilder("http://api.wiki.example/myExchangegiftList.do")
        sb.append("?userIden=").append(userIden)
        sb.append("&pageNow=").append(pageNum)
        // Page size. handleResponse uses the same 8 to decide when the last page has arrived.
        sb.append("&perPage=").append(8)
        // MD5 over the query so far plus a privateKey parameter that is never sent; sign is
        // appended last.
        val sign = AppUtils.md5(sb.toString() + "&privateKey=YOUR_PRIVATE_KEY")
        sb.append("&sign=").append(sign)
        val request = StringRequest(sb.toString(), this, this)
        request.tag = this
        requestQueue.add(request)
    }

    fun handleResponse(response: String?) {
        if (ActivityUtils.isActivityDestroyed(activity)) {
            return
        }

        var bean: ShopGotGiftDetailWrapper? = null
        try {
            bean = Gson().fromJson<ShopGotGiftDetailWrapper>(response, object : TypeToken<ShopGotGiftDetailWrapper>() {}.type)
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
        }
        // A parse failure or any STATUS other than the string "1" counts as failure. The footer
        // fails if rows exist; otherwise the layout is set to 3.
        if (bean == null || bean.STATUS != "1") {
            if (adapter.data.size > 0) {
                adapter.loadMoreFail()
            } else {
                loading_layout.state = 3
            }
            return
        }

        val recordList = bean.GIFTLIST
        if (!(recordList == null || recordList.isEmpty())) {
            if (adapter.data.isEmpty()) {
                loading_layout.state = 1
            }
            pageNum++
            adapter.addData(recordList)
            // For example, 5 rows ends load-more, while 8 rows keeps it on for the next page.
            if (recordList.size < 8) {
                adapter.loadMoreEnd(true)
            } else {
                adapter.loadMoreComplete()
            }
        } else {
            if (adapter.data.size > 0) {
                adapter.loadMoreEnd(true)
            } else {
                loading_layout.state = 2
            }
        }
    }

    override fun onErrorResponse(error: VolleyError?) {
        if (ActivityUtils.isActivityDestroyed(activity)) {
            return
        }

        // The toast shows only while the fragment is visible; the list state is updated
        // regardless.
        if (userVisibleHint) {
            ToastUtils.showToast("网络错误")
        }

        if (adapter.data.size > 0) {
            adapter.loadMoreFail()
        } else {
            loading_layout.state = 3
        }
    }

    override fun onLoadMoreRequested() {
        loadData()
    }

    override fun onRetry(state: Int) {
        // 无数据时跳转到商城页
        if (state == 2) {
            // State 2 is the one handleResponse sets when the first page comes back empty. The
            // event carries 0 under the tag showShopFragment before the activity closes.
            EventBus.getDefault().post(0, "showShopFragment")
            activity?.finish()
        } else {
            // Every other state reloads the current page.
            loading_layout.state = 0
            loadData()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requestQueue.cancelAll(this)
    }

    companion object
}
