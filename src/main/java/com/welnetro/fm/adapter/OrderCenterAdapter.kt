/*
 * Binds order records into list rows, choosing the state label, colours and action button from
 * TRADE_STATUS and filling in the program title, brief, price and image. Clicks on the action
 * button, image, title and brief are registered as child clicks. The host's item-child-click
 * listener receives them and tells them apart by view id.
 */
package com.welnetro.fm.adapter

import android.support.v4.app.ActivityCompat
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welnetro.base.util.ImageLoader2
import com.welnetro.fm.R
import com.welnetro.fm.bean.OrderInfoBean

class OrderCenterAdapter : BaseQuickAdapter<OrderInfoBean, BaseViewHolder>(R.layout.recycler_view_layout_order_center) {

    override fun convert(helper: BaseViewHolder, bean: OrderInfoBean?) {
        val tvState = helper.getView(R.id.tv_state) as TextView
        val tvActionState = helper.getView(R.id.tv_action_state) as TextView
        // Status 3 gets the paid label with a listen action, and statuses 6 and 2 share the unpaid
        // label with a pay action. Any other status, or a null bean, matches no branch and leaves
        // both views as they were.
        when (bean?.TRADE_STATUS) {
            3 -> {
                helper.setText(R.id.tv_state, "支付成功")
                helper.setTextColor(R.id.tv_state, ActivityCompat.getColor(mContext, R.color.c_555555))
                tvState.text = "支付成功"
                tvActionState.text = "收听"
                tvActionState.setBackgroundDrawable(ActivityCompat.getDrawable(mContext, R.drawable
                    .selector_order_center_recycler_view_item_listen))
                tvActionState.setTextColor(ActivityCompat.getColorStateList(mContext, R.color
                    .selector_order_center_recycler_view_item_action_state))
            }
            6, 2 -> {
                helper.setText(R.id.tv_state, "未支付")
                helper.setTextColor(R.id.tv_state, ActivityCompat.getColor(mContext, R.color.c_ff0600))
                tvState.text = "未支付"
                tvActionState.text = "支付"
                tvActionState.setBackgroundColor(ActivityCompat.getColor(mContext, R.color.colorPrimaryDark))
                tvActionState.setTextColor(ActivityCompat.getColor(mContext, R.color.white))
            }
        }
        helper.setText(R.id.tv_program_name, bean?.PROGRAM_TITLE)
        helper.setText(R.id.tv_program_desc, bean?.PROGRAM_BRIEF)
        // Both bean and TRADE_PRICE must be non-null here or binding throws. The price is divided
        // by 100 before the ￥ prefix is added.
        helper.setText(R.id.tv_program_price, "￥" + bean!!.TRADE_PRICE!! / 100)
        val ivProgram = helper.itemView.findViewById<ImageView>(R.id.iv_program)
        ImageLoader2.loadImageWithPlaceholder(mContext, bean.PROGRAM_IMG_URL, ivProgram)
        helper.addOnClickListener(R.id.tv_action_state)
        helper.addOnClickListener(R.id.iv_program)
        helper.addOnClickListener(R.id.tv_program_name)
        helper.addOnClickListener(R.id.tv_program_desc)
    }

}
