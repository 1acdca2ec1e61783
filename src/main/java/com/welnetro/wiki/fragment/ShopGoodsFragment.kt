/*
 * Shows a paged two-column grid of gifts for the category id passed in the fragment arguments,
 * fetching eight items per page through Volley. initView wires up the list and sends the first
 * request, and the fragment itself receives both the success and the error callbacks.
 * handleGiftList parses the JSON, appends the items and advances the page counter. Load-more and
 * retry both call requestGifts with the current page, so page moves forward only after a page with
 * items arrives. Requests are tagged with the fragment and cancelled in onDestroyView.
 */
package com.welnetro.wiki.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.view.ViewCompat
import android.support.v7.widget.GridLayoutManager
import android.view.View
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.welnetro.baike3g.R
import com.welnetro.base.base.BaseFragment
import com.welnetro.base.service.EventTracker
import com.welnetro.base.util.ActivityUtils
import com.welnetro.base.util.ToastUtils
import com.welnetro.base.util.VolleyUtils
import com.welnetro.base.view.LoadingLayout
import com.welnetro.base.view.SpacingItemDecoration
import com.welnetro.wiki.activity.ShopGoodsDetailActivity
import com.welnetro.wiki.adapter.ShopGiftListAdapter
import com.welnetro.wiki.bean.ShopGiftListWrapper
import com.welnetro.wiki.view.ShopHotGoodsRecyclerView
import kotlinx.android.synthetic.main.fragment_shop_goods.*
import org.simple.eventbus.EventBus

class ShopGoodsFragment : BaseFragment(), Response.ErrorListener, Response.Listener<String>, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener, LoadingLayout.RetryListener {

    /**
     * Next page to fetch, starting at 1. Failed or empty responses leave it unchanged, so a retry
     * asks for the same page again.
     */
    private var page = 1
    private val requestQueue = VolleyUtils.getRequestQueue()
    /**
     * Passed to the recycler view only inside initView, so setOnGoodsTouchListener has to be
     * called before the view is first built for it to take effect.
     */
    private var listener : ShopHotGoodsRecyclerView.OnGoodsTouchListener?=null


    /**
     * Created lazily so the arguments are read after the fragment is attached. The flag is true
     * only when giftId equals this one fixed id.
     */
    private val adapter by lazy {
        ShopGiftListAdapter(giftId == "100000000007")
    }
    private val giftId by lazy {
        arguments?.getString("gift_id")
    }

    fun setOnGoodsTouchListener(listener : ShopHotGoodsRecyclerView.OnGoodsTouchListener?){
        this.listener = listener
    }

    override fun onResponse(response: String) {
        handleGiftList(response)
    }

    override fun initView(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        // Without a category id no request URL can be built, so the failed state is shown at once.
        if (giftId == null) {
            // 3: 加载失败
            loading_layout.state = 3
            return
        }
        
        // A reused view already has its adapter, listeners and loaded items, so setup and the
        // first request are skipped.
        if (!viewReused) {
            recycler_view.listener = this.listener
            recycler_view.layoutManager = GridLayoutManager(context, 2)
            recycler_view.addItemDecoration(SpacingItemDecoration(3, Color.parseColor("#F4F4F9")))
            adapter.setOnItemClickListener(this)
            recycler_view.adapter = adapter
            adapter.setOnLoadMoreListener(this, recycler_view)
            loading_layout.setOnRetryListener(this)
            // 0: 加载中
            loading_layout.state = 0
            requestGifts()
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_shop_goods
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        EventTracker.sendEvent("event_mall_classify_goods")
        val activity = activity ?: return
        val intent = Intent(activity, ShopGoodsDetailActivity::class.java)
        // Position indexes the fragment's own adapter data, not the adapter passed in as a
        // parameter.
        intent.putExtra("gift_id", this.adapter.data[position].GIFT_ID)
        activity.startActivity(intent)
        activity.overridePendingTransition(com.welnetro.base.R.anim.anim_in_from_right, com.welnetro.base.R.anim.anim_out_to_left)
    }


    private fun requestGifts() {
        // perPage=8 must match the last-page check in handleGiftList.
        val request = StringRequest("http://api.giftmall.example/exchangeGiftsClass.do?classId=$giftId&pageNow=$page&perPage=8", this@ShopGoodsFragment, this@ShopGoodsFragment)
        // The tag is what lets onDestroyView drop this request with cancelAll(this).
        request.tag = this@ShopGoodsFragment
        requestQueue.add(request)
    }

    fun handleGiftList(json: String?) {
        // The response can arrive after the activity is gone, so views must not be touched then.
        if (ActivityUtils.isActivityDestroyed(activity)) return
        val type = object : TypeToken<ShopGiftListWrapper>() {}.type
        var wrapper: ShopGiftListWrapper? = null
        try {
            wrapper = Gson().fromJson<ShopGiftListWrapper>(json, type)
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
        }

        // Malformed JSON leaves wrapper null and is handled like a status other than "1". The
        // first page shows the failed state, and later pages mark load-more as failed so the user
        // can retry.
        if (wrapper == null || wrapper.STATUS != "1") {
            if (adapter.data.size > 0) {
                adapter.loadMoreFail()
            } else {
                loading_layout.state = 3
            }
            return
        }
        //请求成功，解析listitem
        val giftlist = wrapper.GIFTLIST
        // An empty list after items are already shown means the previous page was the last one.
        if (giftlist == null || giftlist.isEmpty()) {
            if (adapter.data.size > 0) {
                adapter.loadMoreEnd(true)
            } else {
                // 2: 无数据
                loading_layout.state = 2
            }
            return
        }
        //有数据 分页返回的数据
        if (adapter.data.isEmpty()) {
            // 1: 显示内容
            loading_layout.state = 1
        }
        page++
        adapter.addData(giftlist)
        //获取listitem.size　判断是否<8返回
        if (giftlist.size < 8) {
            adapter.loadMoreEnd(true)
        } else {
            adapter.loadMoreComplete()
        }
    }

    override fun onErrorResponse(error: VolleyError) {
        if (ActivityUtils.isActivityDestroyed(activity)) return
        // The toast appears only while the fragment is visible to the user, so hidden pages fail
        // silently.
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
        // Stops fling-driven nested scrolling before the next page is fetched.
        recycler_view.stopNestedScroll(ViewCompat.TYPE_NON_TOUCH)
        requestGifts()
    }

    /**
     * The state argument is ignored: the layout always goes back to loading and the current page
     * is requested again.
     */
    override fun onRetry(state: Int) {
        loading_layout.state = 0
        requestGifts()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requestQueue.cancelAll(this)
    }

    companion object
}
