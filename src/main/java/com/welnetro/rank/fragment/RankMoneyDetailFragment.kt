/*
 * Shows a paged list of account detail records for the current user, fetched from the server by a
 * signed form POST through Volley. initView sets up the list and the loading layout, then calls
 * loadData, and onLoadMoreRequested and onRetry call it again later. The fragment itself is the
 * request's success and error listener, so each result comes back to onResponse or
 * onErrorResponse. Those methods share page and adapter.data: whether the adapter already holds
 * rows decides if a failure or empty result goes to the whole-screen loading layout or to the
 * load-more footer. Requests are tagged with the fragment so that onDestroyView can cancel any
 * still pending.
 */
package com.welnetro.rank.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.welnetro.base.BaseApplication
import com.welnetro.base.base.BaseFragment
import com.welnetro.base.bean.BResultBean
import com.welnetro.base.service.UserService
import com.welnetro.base.service.VersionService
import com.welnetro.base.util.ActivityUtils
import com.welnetro.base.util.CommonTool
import com.welnetro.base.util.ToastUtils
import com.welnetro.base.util.VolleyUtils
import com.welnetro.base.view.LoadingLayout
import com.welnetro.rank.R
import com.welnetro.rank.adapter.RankMoneyDetailAdapter
import com.welnetro.rank.bean.RankMoneyDetail
import kotlinx.android.synthetic.main.fragment_rank_money_detail.*

/**
 * 富豪榜明细
 */
class RankMoneyDetailFragment : BaseFragment(), Response.Listener<String>, Response.ErrorListener, BaseQuickAdapter.RequestLoadMoreListener, LoadingLayout.RetryListener {

    companion object

    // Comes from the "type" argument and falls back to 1 when arguments are null or the key is
    // missing; it is read once, on the first request.
    private val queryTypeLazy: Int by lazy {
        arguments?.getInt("type", 1) ?: 1
    }

    private val gsonLazy: Gson by lazy {
        Gson()
    }

    // Read once on first use, so the same id and nick are sent for the life of the fragment.
    private val userIdenLazy: String by lazy {
        userService.getUserIden()
    }

    private val userNickLazy: String by lazy {
        userService.getUserName()
    }

    // One-based page number sent as pageNow; it only advances after a non-empty page is added, so
    // a failed or empty load asks for the same page again.
    private var page = 1

    private val adapter = RankMoneyDetailAdapter()

    /**
     * VolleyRequestQueue
     */
    private val requestQueue: RequestQueue = VolleyUtils.getRequestQueue()
    /**
     * 版本信息服务
     */
    private val versionService = ARouter.getInstance().build("/app/VersionService").navigation() as VersionService
    /**
     * 用户信息服务
     */
    private val userService = ARouter.getInstance().build("/app/UserService").navigation() as UserService

    override fun getLayoutId(): Int {
        return R.layout.fragment_rank_money_detail
    }

    override fun initView(bundle: Bundle?) {
        //recyclerView
        recycler_view.layoutManager = LinearLayoutManager(context)
        recycler_view.adapter = adapter
        // Passing recycler_view lets the adapter call onLoadMoreRequested when the list is
        // scrolled to its end.
        adapter.setOnLoadMoreListener(this, recycler_view)

        // 0: loading
        loading_layout.state = 0
        loading_layout.setOnRetryListener(this)

        // The first request goes out with page still at 1.
        loadData()

    }

    private fun loadData() {
        val urlStringRequest = object : StringRequest(Request.Method.POST, "http://newapi.app.example/liveAccountDetailsApi.do", this, this) {
            override fun getParams(): MutableMap<String, String> {
                // The sign is an MD5 of the endpoint plus the same parameters, in the same order,
                // with a key appended; any value or order change below must also be made here.
                val singer = CommonTool.md5(StringBuffer("http://newapi.app.example/liveAccountDetailsApi.do")
                        .append("?mobileId=${CommonTool.getDeviceId()}")
                        .append("&sourceId=${versionService.getVersionName()}")
                        .append("&mobileType=android")
                        .append("&accessIp=${CommonTool.getIPAddress(BaseApplication.getApplication())}")
                        .append("&userIdEn=$userIdenLazy")
                        .append("&userNick=$userNickLazy")
                        .append("&queryType=$queryTypeLazy")
                        .append("&pageNow=$page")
                        .append("&numPerPage=10")
                        .toString() + "&privateKey=YOUR_PRIVATE_KEY")
                // These values must match the ones in the signed string, or the sign will not fit
                // the request.
                val map: MutableMap<String, String> = HashMap()
                map["mobileId"] = CommonTool.getDeviceId()
                map["sourceId"] = versionService.getVersionName()
                map["mobileType"] = "android"
                map["accessIp"] = CommonTool.getIPAddress(BaseApplication.getApplication())
                map["userIdEn"] = userIdenLazy
                map["userNick"] = userNickLazy
                map["queryType"] = queryTypeLazy.toString()
                map["pageNow"] = page.toString()
                map["numPerPage"] = 10.toString()
                map["sign"] = singer
                return map
            }
        }
        // The tag lets onDestroyView cancel this request through cancelAll.
        urlStringRequest.tag = this
        requestQueue.add(urlStringRequest)
    }

    override fun onLoadMoreRequested() {
        loadData()
    }

    // The subclass keeps the generic type, so Gson can build BResultBean<RankMoneyDetail> rather
    // than a raw map.
    internal class ResultTypeToken : TypeToken<BResultBean<RankMoneyDetail>>()
    override fun onResponse(response: String?) {
        /**
         * Stops a late response from touching views after the activity is gone.
         */
        if (activity == null || ActivityUtils.isActivityDestroyed(activity!!)) return
        if (response == null) return
        val gson = gsonLazy
        /**
         * Malformed JSON becomes null and is then treated like a failed result.
         */
        val bResultBean: BResultBean<RankMoneyDetail>? = try {
            gson.fromJson<BResultBean<RankMoneyDetail>>(response, ResultTypeToken().type)
        } catch (e: JsonParseException) {
            null
        }
        /**
         * A result of 0 or a missing resource counts as a failure and does not advance page.
         */
        if (bResultBean == null || bResultBean.result == 0 || bResultBean.resource == null) {
            if (adapter.data.size > 0) {
                adapter.loadMoreFail()
            } else {
                // 3: error
                loading_layout.state = 3
            }
            return
        }
        val accountDetailsList = bResultBean.resource?.accountDetailsList
        if (accountDetailsList == null || accountDetailsList.isEmpty()) {
            if (adapter.data.size > 0) {
                adapter.loadMoreEnd(true)
            } else {
                // 2: empty
                loading_layout.state = 2
            }
        } else {
            if (adapter.data.isEmpty()) {
                // 1: content
                loading_layout.state = 1
            }
            // Example: with 25 records, pages 1 and 2 return 10 each, page 3 returns 5, which ends
            // loading, and page is left at 4.
            page += 1
            adapter.addData(accountDetailsList)
            if (accountDetailsList.size < 10) {
                adapter.loadMoreEnd(true)
            } else {
                adapter.loadMoreComplete()
            }
        }
    }

    override fun onErrorResponse(error: VolleyError?) {
        if (activity == null || ActivityUtils.isActivityDestroyed(activity!!)) return
        // The toast is shown only while the fragment is visible to the user.
        if (userVisibleHint) ToastUtils.showToast("网络错误")
        if (adapter.data.size > 0) {
            adapter.loadMoreFail()
        } else {
            loading_layout.state = 3
        }
    }

    // Puts the screen back into loading and requests the same page again.
    override fun onRetry(position: Int) {
        loading_layout.state = 0
        loadData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requestQueue.cancelAll(this)
    }
}
