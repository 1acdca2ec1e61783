/*
 * Binds three row kinds of a discovery list: a program row, an audio row and a "more" row, picked
 * by each bean's type. Program and "more" rows open FMProgramFragment through the hosting
 * MainBaseActivity, while audio rows start FMPlayActivity through ARouter. Each row's status label
 * and badge are set on every bind, because rows are recycled and would otherwise keep an earlier
 * row's state.
 */
package com.welnetro.fm.adapter

import android.os.Build
import android.support.annotation.RequiresApi
import android.support.v4.app.ActivityCompat
import android.support.v4.app.ActivityOptionsCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welnetro.base.base.MainBaseActivity
import com.welnetro.fm.R
import com.welnetro.fm.bean.DiscoveryRecommendBean

/**
 * Passing null starts the adapter with no data; rows arrive later through the base adapter's data
 * methods.
 */
class DiscoveryRecommendAdapter : BaseMultiItemQuickAdapter<DiscoveryRecommendBean, BaseViewHolder>(null) {
    init {
        // Each bean's type must be 0, 1 or 2 for a layout to exist; these numbers match the when
        // branches in convert.
        addItemType(0, R.layout.recycler_view_layout_recommend_type_program)
        addItemType(1, R.layout.recycler_view_layout_recommend_type_audio)
        addItemType(2, R.layout.recycler_view_layout_recommend_type_more)
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    override fun convert(helper: BaseViewHolder, bean: DiscoveryRecommendBean?) {
        // A null bean or an unknown type falls to the empty else branch and binds nothing.
        when (bean?.type) {
            0 -> {
                //programInfo
                val programInfo = bean.programInfo!!
                Glide.with(helper.itemView?.context)
                        .load(programInfo.PROGRAM_IMG_URL)
                        .placeholder(com.welnetro.base.R.drawable.default_entry_pic)
                        .into(helper.getView(R.id.iv_program) as ImageView)
                helper.apply {
                    setText(R.id.tv_program_name, programInfo.PROGRAM_TITLE)
                    setText(R.id.tv_program_desc, programInfo.PROGRAM_BRIEF)
                }
                // Passes the program ID and the row's layout position, as a string, to the
                // fragment; the item view's context must be a MainBaseActivity, or the cast
                // throws.
                helper.itemView.setOnClickListener {
                    (helper.itemView?.context as MainBaseActivity)
                            .showFragment("FMProgramFragment",
                                    null,
                                    "program_id" to programInfo.ID!!,
                                    "position" to "${helper.layoutPosition}")
                }
                // The label has three cases: FMORDERMAP 1 shows "收听"; otherwise PAYMENT_FORM not 1
                // shows "订阅"; otherwise the price, e.g. PROGRAM_PRICE 9.9 gives "￥9.9".
                if (bean.programInfo?.FMORDERMAP == 1) {
                    helper.setText(R.id.tv_state, "收听")
                } else if (bean.programInfo?.PAYMENT_FORM != 1) {
                    helper.setText(R.id.tv_state, "订阅")
                } else {
                    helper.setText(R.id.tv_state, "￥${bean.programInfo?.PROGRAM_PRICE}")
                }
                // Registers tv_state as a child view, so taps on it go to the adapter's
                // child-click listener instead of the row's own listener.
                helper.addOnClickListener(R.id.tv_state)
            }
            1 -> {
                //audioInfo
                val tvAutoState = helper.itemView.findViewById<TextView>(R.id.tv_auto_state)
                val audioInfo = bean.audioInfo!!
                Glide.with(helper.itemView?.context)
                        .load(audioInfo.AUDIO_IMG_URL)
                        .placeholder(com.welnetro.base.R.drawable.default_entry_pic)
                        .dontAnimate()
                        .into(helper.getView(R.id.iv_audio) as ImageView)
                helper.apply {
                    setText(R.id.tv_audio_name, audioInfo.AUDIO_TITLE)
                    setText(R.id.tv_audio_play_count, audioInfo.COMMENT_NUM)
                }
                helper.itemView.setOnClickListener {
                    // Scales the new activity up from the row's centre, starting at zero size.
                    val compat = ActivityOptionsCompat.makeScaleUpAnimation(helper.itemView,
                            helper.itemView.width / 2, helper.itemView.height / 2, 0, 0)
                    ARouter.getInstance().build("/FM/FMPlayActivity")
                            .withString("program_id", audioInfo.PROGRAM_ID)
                            .withString("audio_id", audioInfo.ID)
                            .withOptionsCompat(compat).navigation()
                }
                // The badge is shown only for PAYMENT_FORM 1; any other value, null included,
                // hides it.
                if (bean.audioInfo?.PAYMENT_FORM != null && bean.audioInfo?.PAYMENT_FORM == 1) {
                    if (bean.audioInfo!!.FMORDERMAP == 1) {
                        // With FMORDERMAP 1 the badge reads "NEW" only when isNew is 1, otherwise
                        // it is hidden and binding stops.
                        if (audioInfo.isNew != 1) {
                            tvAutoState.visibility = View.GONE
                            return
                        }
                        tvAutoState.visibility = View.VISIBLE
                        helper.run {
                            setText(R.id.tv_auto_state, "NEW")
                            setTextColor(R.id.tv_auto_state, ActivityCompat.getColor(mContext, R.color.shiting_red))
                            setBackgroundRes(R.id.tv_auto_state, R.drawable.shape_red_rect)
                        }
                    } else if (bean.audioInfo?.FMORDERMAP == 0) {
                        // With FMORDERMAP 0 the badge reads "试听" only when CAN_LISTEN is 1,
                        // otherwise it is hidden.
                        if (audioInfo.CAN_LISTEN != 1) {
                            tvAutoState.visibility = View.GONE
                            return
                        }
                        tvAutoState.visibility = View.VISIBLE
                        helper.run {
                            setText(R.id.tv_auto_state, "试听")
                            setTextColor(R.id.tv_auto_state, ActivityCompat.getColor(mContext, R.color.st_blue))
                            setBackgroundRes(R.id.tv_auto_state, R.drawable.shape_blue_rectangle)
                        }
                    } else {
                        // Any other FMORDERMAP, null included, hides the badge.
                        tvAutoState.visibility = View.GONE
                    }
                } else {
                    tvAutoState.visibility = View.GONE
                }
            }
            2 -> {
                // The "more" row needs programId; the !! throws when the row is tapped without it.
                helper.itemView.setOnClickListener {
                    (helper.itemView?.context as MainBaseActivity).showFragment("FMProgramFragment",
                            null, "program_id" to bean.programId!!,
                            "position" to "${helper.layoutPosition}")
                }
            }
            else->{}
        }
    }
}
