/*
 * Puts a RankMoneyDetailAdapter on the shared detail layout's list but never requests or adds
 * data, so the list stays empty.
 */
package com.welnetro.rank.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.welnetro.base.base.BaseFragment
import com.welnetro.rank.R
import com.welnetro.rank.adapter.RankMoneyDetailAdapter
import kotlinx.android.synthetic.main.fragment_rank_money_detail.*

/**
 * 财富纪录
 */
class RankMoneyRecordFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_rank_money_detail;
    }

    // The adapter is local and receives no rows, and no load-more listener is set.
    override fun initView(bundle: Bundle?) {
        val adapter = RankMoneyDetailAdapter()
        //recyclerView
        recycler_view.layoutManager = LinearLayoutManager(context)
        recycler_view.adapter = adapter
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

}
