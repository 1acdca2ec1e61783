/*
 * Binds a play list of audio items, each showing an image, a title and a badge, and marks the row
 * whose ID matches selectedId as selected. Calling setSelectedId moves the highlight by rebinding
 * every row.
 */
package com.welnetro.fm.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welnetro.fm.R
import com.welnetro.fm.bean.FMBean

class FMPlayListAdapter : BaseQuickAdapter<FMBean.DataBean.AudioInfoBean, BaseViewHolder>(R.layout.recycler_view_layout_fm_play_list) {
    /**
     * Starts as "-1", so no row is selected until setSelectedId is called, unless an item's ID is
     * "-1".
     */
    private var selectedId: String? = "-1"

    fun setSelectedId(selectedId: String?) {
        this.selectedId = selectedId
        // Rebinds every row so the old selection is cleared and the new one is set.
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder, bean: FMBean.DataBean.AudioInfoBean?) {
        Glide.with(helper.itemView.context)
                .load(bean?.AUDIO_IMG_URL)
                .placeholder(com.welnetro.base.R.drawable.default_entry_pic)
                .into(helper.getView(R.id.iv_fm) as ImageView)
        helper.setText(R.id.tv_title, bean?.AUDIO_TITLE)
        // Compares by ID, so if selectedId is null, rows with a null ID or a null bean count as
        // selected.
        helper.itemView.isSelected = bean?.ID == selectedId
        val tvCanListen = helper.itemView.findViewById<TextView>(R.id.tv_can_listen)
        // Only PAYMENT_FORM 1 shows a badge; any fmOrderMap other than 1, null included, falls to
        // the CAN_LISTEN check.
        if (bean?.PAYMENT_FORM == 1) {
            if (bean.fmOrderMap == 1) {
                if (bean.isNew != 1) {
                    tvCanListen.visibility = View.GONE
                    // The badge is hidden before returning, so a recycled row never keeps an
                    // earlier item's badge.
                    return
                }
                tvCanListen.visibility = View.VISIBLE
                tvCanListen.text = "NEW"
            } else {
                if (bean.CAN_LISTEN != 1) {
                    tvCanListen.visibility = View.GONE
                    return
                }
                tvCanListen.visibility = View.VISIBLE
                tvCanListen.text = "试听"
            }
        } else {
            tvCanListen.visibility = View.GONE
        }
    }
}
