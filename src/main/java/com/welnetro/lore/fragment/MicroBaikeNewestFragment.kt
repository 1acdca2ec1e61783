/*
 * Fetches the newest entries of one category, requested with type new, ten at a time into a
 * scrolling list, and opens an entry's detail screen on tap. initView sets up the list and
 * listeners and triggers the first loadPage; the signed request's callbacks, onSuccess and
 * onError, fill the adapter, bump pageNum and drive loading_layout's state. Scrolling to the end
 * and pressing retry both call loadPage again, and onDestroyView cancels any request still tagged
 * with this fragment.
 */
package com.welnetro.lore.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.reflect.TypeToken
import com.welnetro.base.base.BaseFragment
import com.welnetro.base.bean.BResultBean
import com.welnetro.base.util.ActivityUtils
import com.welnetro.base.util.AppUtils
import com.welnetro.base.util.BResultRequest
import com.welnetro.base.util.ToastUtils
import com.welnetro.base.util.VolleyUtils
import com.welnetro.base.view.LoadingLayout
import com.welnetro.lore.R
import com.welnetro.lore.adapter.MicroBaikeAdapter
import com.welnetro.lore.bean.MicroBaikeDetailBean
import kotlinx.android.synthetic.main.fragment_micro_baike_newest.*
import java.net.URLDecoder
import java.net.URLEncoder

/**
 * @描述: ${微百科最新}.
 */
@Suppress("DEPRECATION")
class MicroBaikeNewestFragment : BaseFragment(), BaseQuickAdapter.OnItemClickListener,
    BaseQuickAdapter.RequestLoadMoreListener, BResultRequest.ErrorListener,
    BResultRequest.Listener<MicroBaikeDetailBean>, LoadingLayout.RetryListener {
    /**
     * Lazily taken from the arguments; stays null when no "category_name" was supplied.
     */
    private val categoryName: String? by lazy {
        arguments?.getString("category_name")
    }

    private val requestQueue: RequestQueue = VolleyUtils.getRequestQueue()

    private val adapter = MicroBaikeAdapter()
    /**
     * Page to fetch next, starting at 1; incremented only when onSuccess receives rows, so errors
     * and empty replies retry the same page.
     */
    private var pageNum = 1

    override fun onResponse(result: BResultBean<MicroBaikeDetailBean>) {
        super.onResponse(result)
    }

    override fun getLayoutId(): Int = R.layout.fragment_micro_baike_newest

    override fun initView(savedInstanceState: Bundle?) {
        adapter.setOnItemClickListener(this)
        recycler_view.layoutManager = LinearLayoutManager(context)
        recycler_view.adapter = adapter
        adapter.setOnLoadMoreListener(this, recycler_view)
        loading_layout.setOnRetryListener(this)
        // State 0 precedes the first request; afterwards onSuccess sets 1 or 2 and onError 3, each
        // only when the adapter holds no rows yet.
        loading_layout.state = 0
        loadPage()
    }

    /**
     * The tapped row's title, looked up by position in adapter.data, becomes the "entry" extra of
     * the detail route.
     */
    override fun onItemClick(baseAdapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        ARouter.getInstance().build("/app/EntryDetailActivity").withString(
            "entry",
            (adapter.data[position] as MicroBaikeDetailBean.DATABean).title
        )
            .navigation()
    }

    private fun loadPage() {
        val url = StringBuilder("http://api.wiki-portal.example/queryDocsForCat.do")
        url.append("?catName=")
        // When categoryName is null, the literal text null ends up in the query.
        url.append(categoryName?.let { URLEncoder.encode(it, "UTF-8") })
        url.append("&type=")
        url.append("new")
        url.append("&pageNum=")
        url.append(pageNum)
        url.append("&pageSize=")
        url.append(10)
        // Hashing the decoded URL makes the signature cover the unencoded category name, while the
        // request itself sends the encoded one; sign is added afterwards and so is excluded from
        // the hash.
        val md5 = AppUtils.md5(URLDecoder.decode(url.toString(), "UTF-8") + "&privateKey=PRIVATE_KEY_PLACEHOLDER")
        url.append("&sign=").append(md5)
        val request: BResultRequest<MicroBaikeDetailBean> = BResultRequest(
            Request.Method.GET,
            object : TypeToken<MicroBaikeDetailBean>() {}.type,
            url.toString(),
            this,
            this
        )
        // The fragment is the tag so cancelAll(this) in onDestroyView removes only this screen's
        // requests.
        request.tag = this
        requestQueue.add(request)
    }

    /**
     * Returns early when the activity is destroyed, because the views may no longer exist.
     */
    override fun onSuccess(bean: MicroBaikeDetailBean) {
        if (ActivityUtils.isActivityDestroyed(activity)) {
            return
        }
        val newList = bean.data
        // No rows means the end of loading when earlier pages exist, otherwise state 2 for an
        // empty first result.
        if (newList == null || newList.isEmpty()) {
            if (adapter.data.size > 0) {
                adapter.loadMoreEnd(true)
            } else {
                loading_layout.state = 2
            }
        } else {
            if (adapter.data.isEmpty()) {
                //第一页
                loading_layout.state = 1
            }
            pageNum++

            adapter.addData(newList)
            // Ten is the requested page size: 4 rows end loading more, 10 rows leave it open, and
            // an exact final page of 10 ends only on the following empty reply.
            if (newList.size < 10) {
                adapter.loadMoreEnd(true)
            } else {
                adapter.loadMoreComplete()
            }
        }
    }

    override fun onError(msg: String?) {
        if (ActivityUtils.isActivityDestroyed(activity)) {
            return
        }
        // The error toast appears only while the fragment is visible.
        if (userVisibleHint) {
            ToastUtils.showToast("网络错误")
        }
        // Existing rows keep the list on screen and mark just the load-more step as failed; with
        // no rows the layout switches to state 3, whose retry leads to onRetry.
        if (adapter.data.size > 0) {
            adapter.loadMoreFail()
        } else {
            loading_layout.state = 3
        }
    }

    override fun onLoadMoreRequested() {
        loadPage()
    }

    override fun onRetry(i: Int) {
        loading_layout.state = 0
        loadPage()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requestQueue.cancelAll(this)
    }

}
