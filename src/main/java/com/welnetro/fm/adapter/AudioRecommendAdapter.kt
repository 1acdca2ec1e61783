/*
 * Binds recommended audio entries into list rows. Each row gets a cover image, a title, the
 * COMMENT_NUM value in the play-count field, and a tap that routes to "/FM/FMPlayActivity" with
 * the entry's program and audio ids. A small state tag is then shown or hidden for each row from
 * PAYMENT_FORM, fmOrderMap, isNew and CAN_LISTEN.
 */
package com.welnetro.fm.adapter

import android.support.v4.app.ActivityCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welnetro.fm.R
import com.welnetro.fm.bean.FMBean

class AudioRecommendAdapter : BaseQuickAdapter<FMBean.DataBean.AudioInfoBean, BaseViewHolder>
    (R.layout.recycler_view_layout_recommend_type_audio) {

    override fun convert(helper: BaseViewHolder, bean: FMBean.DataBean.AudioInfoBean?) {
        Glide.with(helper.itemView?.context)
            .load(bean?.AUDIO_IMG_URL)
            .placeholder(com.welnetro.base.R.drawable.default_entry_pic)
            .centerCrop()
            .into(helper.getView<ImageView>(R.id.iv_audio))
        helper.setText(R.id.tv_audio_name, bean?.AUDIO_TITLE)
        helper.setText(R.id.tv_audio_play_count, bean?.COMMENT_NUM)
        // The listener is replaced on every bind, so a reused holder always routes with the ids of
        // the item it was last bound to.
        helper.itemView.setOnClickListener {
            ARouter.getInstance().build("/FM/FMPlayActivity").withString("program_id", bean?.PROGRAM_ID)
                .withString("audio_id", bean?.ID).navigation()
        }
        val tvNetState = helper.itemView.findViewById<TextView>(R.id.tv_auto_state)
        // Branches are tried in order, and every path sets the tag's visibility explicitly, which
        // matters because holders are reused. Example: PAYMENT_FORM 1, fmOrderMap 0 and CAN_LISTEN
        // 1 show the blue label, while PAYMENT_FORM 2 hides the tag whatever the other fields
        // hold.
        when {
//        AUTO_STATE：当paymentForm为1是才呈现
            bean?.PAYMENT_FORM ?: 0 != 1 -> tvNetState.visibility = View.GONE
            // A null bean or a null PAYMENT_FORM becomes 0 and takes the first branch, so bean
            // cannot be null from here on.
            bean!!.fmOrderMap == 1 -> {
                if (bean.isNew == 1) {
                    tvNetState.visibility = View.VISIBLE
                    helper.setText(R.id.tv_auto_state, "NEW")
                    helper.setTextColor(R.id.tv_auto_state, ActivityCompat.getColor(mContext, R.color
                        .shiting_red))
                    helper.setBackgroundRes(R.id.tv_auto_state, R.drawable.shape_red_rect)
                } else
                    tvNetState.visibility = View.GONE
            }
            bean.fmOrderMap == 0 -> {
                if (bean.CAN_LISTEN == 1) {
                    tvNetState.visibility = View.VISIBLE
                    helper.setText(R.id.tv_auto_state, "试听")
                    helper.setTextColor(R.id.tv_auto_state, ActivityCompat.getColor(mContext, R.color
                        .st_blue))
                    helper.setBackgroundRes(R.id.tv_auto_state, R.drawable.shape_blue_rectangle)
                } else
                    tvNetState.visibility = View.GONE
            }
            else -> tvNetState.visibility = View.GONE
        }
    }
}
