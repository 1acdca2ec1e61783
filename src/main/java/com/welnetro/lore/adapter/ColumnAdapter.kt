/*
 * Binds column feed items into list rows. Each row shows the column picture and name, and reports
 * taps on the state icon, picture and title as child clicks. The subscribe icon and its background
 * are chosen from isSubscribe.
 */
package com.welnetro.lore.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welnetro.base.util.ImageLoader2
import com.welnetro.lore.R
import com.welnetro.lore.bean.FeedBean

class ColumnAdapter : BaseQuickAdapter<FeedBean.DataBean, BaseViewHolder>(R.layout.change_column_item_layout, null) {
    override fun convert(helper: BaseViewHolder?, bean: FeedBean.DataBean?) {

        val iv_column = helper?.itemView?.findViewById<ImageView>(R.id.iv_column)

        ImageLoader2.loadImageWithPlaceholder(mContext, bean?.pic, iv_column)

        // These child clicks reach the adapter's OnItemChildClickListener, so the host screen
        // decides what each tap does, such as toggling the subscription.
        helper?.setText(R.id.tv_column_title, bean?.columnName)
                ?.addOnClickListener(R.id.iv_state)
                ?.addOnClickListener(R.id.iv_column)
                ?.addOnClickListener(R.id.tv_title)

        // 0: 未订阅  1: 已订阅
        if (bean?.isSubscribe == 0) {
            // Only an exact 0 shows the add icon. Any other value, and a null bean, where null ==
            // 0 is false, falls through to the subscribed look.
            helper?.setImageResource(R.id.iv_state, R.drawable.icon_lore_subscribe_orange_add)
            helper?.setBackgroundRes(R.id.iv_state, R.drawable.shape_exchange_subscribe)
        } else {
            helper?.setImageResource(R.id.iv_state, R.drawable.icon_lore_subscribed)
            helper?.setBackgroundRes(R.id.iv_state, R.drawable.shape_exchange_subscribed)
        }
    }
}
