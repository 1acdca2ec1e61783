package com.welnetro.lore.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.b_2
import com.chad.library.adapter.base.c_2
import com.welnetro.base.util.ImageLoader2
import com.welnetro.lore.R
import com.welnetro.lore.bean.FeedBean

/**
 * Binds one column entry: cover image from pic, column name, and a subscribe-state icon with its
 * background.
 */
class ColumnAdapter : b_2<FeedBean.DataBean, c_2>(R.layout.change_column_item_layout, null) {
    override fun a(helper: c_2?, bean: FeedBean.DataBean?) {

        val iv_column = helper?.itemView?.findViewById<ImageView>(R.id.iv_column)

        ImageLoader2.loadImageWithPlaceholder(b_4, bean?.pic, iv_column)

        helper?.a(R.id.tv_column_title, bean?.columnName)
                ?.a(R.id.iv_state)
                ?.a(R.id.iv_column)
                ?.a(R.id.tv_title)

        // 0: 未订阅  1: 已订阅
        if (bean?.isSubscribe == 0) {
            helper?.b(R.id.iv_state, R.drawable.icon_lore_subscribe_orange_add)
            helper?.c(R.id.iv_state, R.drawable.shape_exchange_subscribe)
        } else {
            helper?.b(R.id.iv_state, R.drawable.icon_lore_subscribed)
            helper?.c(R.id.iv_state, R.drawable.shape_exchange_subscribed)
        }
    }
}
