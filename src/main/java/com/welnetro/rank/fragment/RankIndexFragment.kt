/*
 * Start page of the rank game. It shows a horizontal list of two items. Its start button opens
 * login, starts the countdown when hp is above zero, or shows a toast. The share button opens a
 * share window from a share service found through ARouter.
 */
package com.welnetro.rank.fragment

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import com.alibaba.android.arouter.launcher.ARouter
import com.welnetro.base.base.BaseFragment
import com.welnetro.base.service.ShareService
import com.welnetro.base.util.ToastUtil
import com.welnetro.rank.R
import com.welnetro.rank.activity.RankActivity
import com.welnetro.rank.adapter.RankIndexAdapter
import kotlinx.android.synthetic.main.fragment_rank_index.*

class RankIndexFragment : BaseFragment(), View.OnClickListener {

    // Shadows getActivity(). It is set in onAttach and cleared in onDetach, so it is null while
    // the fragment is detached.
    private var activity: RankActivity? = null

    /**
     * 分享框
     */
    private val shareWindow: PopupWindow by lazy {
        // Runs once, on the first share click; later clicks reuse the same window.
        val shareService = ARouter.getInstance().build("/share/ShareService").navigation() as ShareService
        shareService.createShareWindow(requireActivity(), 4, RankIndexShareCallback())
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_rank_index
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Gives the list "1" and "2".
        val goods = (1..2).map { it.toString() }
        recycler_view.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val adapter = RankIndexAdapter()
        recycler_view.adapter = adapter
        adapter.setData(goods)
        btn_start.setOnClickListener(this)
        btn_share.setOnClickListener(this)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        activity = getActivity() as RankActivity
    }

    override fun onDetach() {
        super.onDetach()
        activity = null
    }

    override fun onClick(v: View?) {
        if (v === btn_start) {
            // If activity is null, this test is false, and the safe call below skips the login
            // request, so the click does nothing.
            if (activity?.userService?.isLogin() == true) {
                val hp = (getActivity() as RankActivity).getHp()
                if (hp > 0) {
                    (getActivity() as RankActivity).showCountDown()
                } else {
                    ToastUtil.show("今天的生命值用完了，分享获取1个生命值！")
                }
            } else {
                activity?.userService?.openLoginForResult(requireActivity(), 1)
            }
        } else if (v === btn_share) {
            shareWindow.showAtLocation(ll_parent, Gravity.BOTTOM, 0, 0)
        }
    }

}
