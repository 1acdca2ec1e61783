package com.welnetro.fm.adapter

import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welnetro.fm.R
import com.welnetro.fm.bean.FMBean
import com.welnetro.fm.util.formatDate

/**
 * Episode list of the programme page. A tap opens the play page on that episode.
 */
class FMProgramListAdapter : BaseQuickAdapter<FMBean.DataBean.AudioInfoBean, BaseViewHolder>(R.layout.recycler_view_layout_fm_program_list) {

    override fun convert(helper: BaseViewHolder, bean: FMBean.DataBean.AudioInfoBean?) {
        helper.setText(R.id.tv_title, bean?.AUDIO_TITLE)
        helper.setText(R.id.tv_date, bean?.CREATE_TIME?.formatDate())
        helper.setText(R.id.tv_comment_count, bean?.COMMENT_NUM ?: "0")
        // The listener is set on every bind so it captures this bean, not a recycled row's.
        helper.itemView.setOnClickListener {
            ARouter.getInstance().build("/FM/FMPlayActivity")
                    .withString("program_id", bean?.PROGRAM_ID)
                    .withString("audio_id", bean?.ID)
                    .navigation()
        }
        val tvCanListen = helper.itemView.findViewById<TextView>(R.id.tv_can_listen)
        // Paid programmes: a bought one marks its newest episode "NEW", an unbought one marks the
        // episodes that may be tried "试听". Free programmes show no badge.
        if (bean?.PAYMENT_FORM == 1) {
            if (bean.fmOrderMap == 1) {
                tvCanListen.visibility = if (bean.isNew == 1) View.VISIBLE else View.GONE
                tvCanListen.text = "NEW"
            } else {
                tvCanListen.visibility = if (bean.CAN_LISTEN == 1) View.VISIBLE else View.GONE
                tvCanListen.text = "试听"
            }
        } else {
            tvCanListen.visibility = View.GONE
        }
    }
}
