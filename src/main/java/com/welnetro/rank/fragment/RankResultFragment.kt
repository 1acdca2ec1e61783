/*
 * Result page shown after a quiz round. Continue starts another countdown when the host
 * RankActivity reports hp above zero, and otherwise shows the no-hp dialog. Share opens a share
 * window obtained through ARouter.
 */
package com.welnetro.rank.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import com.alibaba.android.arouter.launcher.ARouter
import com.welnetro.base.base.BaseFragment
import com.welnetro.base.service.ShareService
import com.welnetro.rank.R
import com.welnetro.rank.activity.RankActivity
import kotlinx.android.synthetic.main.fragment_rank_result.*

class RankResultFragment : BaseFragment(), View.OnClickListener {

    /**
     * 分享框
     */
    private val shareWindow: PopupWindow by lazy {
        // Created on the first share click and reused by later clicks.
        val shareService = ARouter.getInstance().build("/share/ShareService").navigation() as ShareService
        shareService.createShareWindow(requireActivity(), 4, RankResultShareCallback())
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_rank_result
    }

    override fun initView(savedInstanceState: Bundle?) {
        btn_continue.setOnClickListener(this)
        btn_share.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (v === btn_continue) {
            // getHp() is read on every click, so an hp of 0 shows the dialog instead of starting a
            // round.
            if ((getActivity() as RankActivity).getHp() > 0) {
                (getActivity() as RankActivity).showCountDown()
            } else {
                com.welnetro.rank.view.RankDialogs.showNoHpDialog()
            }
        } else if (v === btn_share) {
            shareWindow.showAtLocation(fl_parent, Gravity.BOTTOM, 0, 0)
        }
    }

}
