/*
 * Shows the user's coin income and spending records for one chosen month, as a paged list.
 * initView sets the current month and makes the first request. loadData builds a signed GET URL
 * from userIden, date and pageNum, and Volley passes the reply to handleResponse or
 * onErrorResponse, which append rows, update the load-more footer or switch loading_layout.
 * Confirming a different month in the dialog resets pageNum and the list, then loads again. Every
 * request is tagged with the fragment, so a new load or onDestroyView cancels anything still
 * pending.
 */
package com.welnetro.wiki.fragment

import android.app.Dialog
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.chad.library.adapter.base.BaseQuickAdapter
import com.cncoderx.wheelview.Wheel3DView
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.welnetro.baike3g.R
import com.welnetro.base.base.BaseFragment
import com.welnetro.base.bean.BResultBean
import com.welnetro.base.util.ActivityUtils
import com.welnetro.base.util.AppUtils
import com.welnetro.base.util.ToastUtils
import com.welnetro.base.util.VolleyUtils
import com.welnetro.base.view.LoadingLayout
import com.welnetro.wiki.AppInitProvider
import com.welnetro.wiki.adapter.BaikeCoinDetailAdapter
import com.welnetro.wiki.bean.BaikeCoinDetailWrapper
import kotlinx.android.synthetic.main.dialog_baike_coin_choose_date.*
import kotlinx.android.synthetic.main.fragment_baike_coin_detail.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 百科币 - 收支明细
 */
class BaikeCoinDetailFragment : BaseFragment(), View.OnClickListener, Response.ErrorListener, Response.Listener<String>, BaseQuickAdapter.RequestLoadMoreListener, LoadingLayout.RetryListener {

    /**
     * Built on first access. Building it also assigns wheelYear, wheelMonth and the saved indexes,
     * so those lateinit wheels must not be read before this property is touched.
     */
    private val datePickDialog: Dialog by lazy {
        Dialog(activity!!, R.style.CustomProgressDialog).apply {
            setContentView(R.layout.dialog_baike_coin_choose_date)
            setOnDismissListener {
                wheelYear.stopScrolling()
                wheelMonth.stopScrolling()
            }

            wheelYear = findViewById(R.id.wheel_year)
            val cal = Calendar.getInstance()
            // Years run from 2000 to the current year, so the last index, selected by default, is
            // always the current year.
            wheelYear.setEntries((2000..cal.get(Calendar.YEAR)).map { it.toString() })
            yearIndex = wheelYear.itemSize - 1
            wheelYear.currentIndex = yearIndex

            wheelMonth = findViewById(R.id.wheel_month)
            // Months are padded to two digits, so year plus month gives the same yyyyMM text that
            // initView stores in date; for example, 3 becomes "03".
            wheelMonth.setEntries((1..12).map { if (it < 10) "0$it" else it.toString() })
            // Calendar.MONTH counts from 0, which matches the list index: in March it is 2, which
            // selects "03".
            monthIndex = cal.get(Calendar.MONTH)
            wheelMonth.currentIndex = monthIndex

            tv_ok.setOnClickListener {
                dismiss()
                val year = wheelYear.currentItem
                val month = wheelMonth.currentItem
                val d = "$year$month"
                // Confirming the month already loaded only closes the dialog, with no reload.
                if (date == d) {
                    return@setOnClickListener
                }

                yearIndex = wheelYear.currentIndex
                monthIndex = wheelMonth.currentIndex
                date = d
                this@BaikeCoinDetailFragment.tv_date_pick.text = "$year-$month"

                // Starting at page 1 with an emptied adapter makes handleResponse treat the next
                // reply as a first page, so it sets loading_layout instead of the footer.
                pageNum = 1
                this@BaikeCoinDetailFragment.loading_layout.state = 0
                adapter.setNewData(null)
                loadData()
            }

            tv_cancel.setOnClickListener { dismiss() }
        }
    }

    private lateinit var wheelYear: Wheel3DView
    private lateinit var wheelMonth: Wheel3DView

    /**
     * Wheel positions of the last confirmed month, put back each time the dialog opens.
     */
    private var yearIndex = 0
    private var monthIndex = 0
    private lateinit var date: String

    private var userIden = AppInitProvider.userIdentity

    private val requestQueue = VolleyUtils.getRequestQueue()
    /**
     * Next page to request. It advances only after a page with rows, so a failed load-more asks
     * for the same page again.
     */
    private var pageNum = 1
    private val adapter = BaikeCoinDetailAdapter()


    override fun onResponse(response: String?) {
        handleResponse(response)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_baike_coin_detail
    }

    override fun initView(savedInstanceState: Bundle?) {
        val now = Date()
        tv_date_pick.text = SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(now)
        fl_date_pick.setOnClickListener(this)
        date = SimpleDateFormat("yyyyMM", Locale.getDefault()).format(now)

        recycler_view.layoutManager = LinearLayoutManager(context)
        recycler_view.adapter = adapter
        adapter.setOnLoadMoreListener(this, recycler_view)

        loading_layout.setOnRetryListener(this)
        loading_layout.state = 0
        loadData()
    }

    override fun onClick(v: View?) {
        datePickDialog.show()
        // show() comes first because it forces the lazy dialog to build and assign the wheels.
        // Resetting the indexes then drops any scrolling left over from a cancelled pick.
        wheelYear.currentIndex = yearIndex
        wheelMonth.currentIndex = monthIndex
    }

    private fun loadData() {
        // Cancelling everything tagged with this fragment keeps at most one request alive, so a
        // late reply for an earlier month or page cannot append rows.
        requestQueue.cancelAll(this)
        val sb = StringBuilder("http://api.wiki.example/creditLogApi.do")
        sb.append("?userIden=").append(userIden)
        sb.append("&month=").append(date)
        sb.append("&pageNum=").append(pageNum)
        // The sign is the MD5 of the query so far plus a privateKey parameter that is only hashed
        // and never sent. Any parameter must be added before this line to be covered.
        val sign = AppUtils.md5(sb.toString() + "&privateKey=YOUR_PRIVATE_KEY")
        sb.append("&sign=").append(sign)
        val request = StringRequest(sb.toString(), this, this)
        request.tag = this
        requestQueue.add(request)
    }

    fun handleResponse(response: String?) {
        // A reply can arrive after the host activity is gone; views are then left untouched.
        if (ActivityUtils.isActivityDestroyed(activity)) {
            return
        }

        var bean: BResultBean<BaikeCoinDetailWrapper>? = null
        try {
            bean = Gson().fromJson<BResultBean<BaikeCoinDetailWrapper>>(response, object : TypeToken<BResultBean<BaikeCoinDetailWrapper>>() {}.type)
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
        }
        // A parse failure, a result of 0 or a missing resource all count as failure. With rows
        // already shown, only the load-more footer reports it; otherwise the layout is set to 3.
        if (bean == null || bean.result == 0 || bean.resource == null) {
            if (adapter.data.size > 0) {
                adapter.loadMoreFail()
            } else {
                loading_layout.state = 3
            }
            return
        }

        val coinDetailList = bean.resource?.USER_CREDIT_LOGS
        if (!(coinDetailList == null || coinDetailList.isEmpty())) {
            if (adapter.data.isEmpty()) {
                loading_layout.state = 1
            }
            pageNum++
            adapter.addData(coinDetailList)
            // A page with fewer than 10 rows is taken as the last and stops load-more. Exactly 10
            // rows keeps load-more on for the next pageNum.
            if (coinDetailList.size < 10) {
                adapter.loadMoreEnd(true)
            } else {
                adapter.loadMoreComplete()
            }
        } else {
            // An empty page after earlier rows ends load-more; with no rows at all, the layout is
            // set to 2.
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

        // The toast appears only while the fragment is visible, but the list state is updated
        // either way.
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

    /**
     * Every retry reloads the current date and pageNum, whatever state was showing.
     */
    override fun onRetry(state: Int) {
        loading_layout.state = 0
        loadData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requestQueue.cancelAll(this)
    }

    companion object
}
