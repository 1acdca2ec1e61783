package com.welnetro.lore.adapter

import android.widget.ImageView
import com.bumptech.glide.g_2
import com.chad.library.adapter.base.b_2
import com.chad.library.adapter.base.c_2
import com.welnetro.base.util.AppUtils
import com.welnetro.lore.R
import com.welnetro.lore.bean.SubscribeBean
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class SubscribeAdapter : b_2<SubscribeBean, c_2>(R.layout.subscribe_list_item_layout, null) {

    override fun a(helper: c_2?, bean: SubscribeBean?) {
        val image = helper?.itemView?.findViewById<ImageView>(R.id.iv_column)
        g_2.b(b_4)
                .a(bean?.columnPic)
                .b(R.drawable.default_entry_pic)
                .c(R.drawable.default_entry_pic)
                .a(RoundedCornersTransformation(b_4, AppUtils.dpToPx(b_4, 5F), 0))
                .a(image)
        helper?.a(R.id.iv_push)?.a(R.id.tv_column_title)?.a(R.id.tv_lore_title)?.a(R.id.iv_column)
        // The column name is wrapped in hashes, so "Tech" shows as "#Tech#". A missing updateTime
        // shows the current time.
        helper?.a(R.id.tv_column_title, "#" + bean?.columnName + "#")
                ?.a(R.id.tv_lore_title, bean?.title)
                ?.a(R.id.tv_time, AppUtils.formatTimestamp(bean?.updateTime ?: System.currentTimeMillis()))
        // Only 1 shows push as open. A value of 0, any other value, or null shows it as closed.
        when (bean?.isPush) {
            0 -> helper?.b(R.id.iv_push, R.drawable.icon_lore_push_closed)
            1 -> helper?.b(R.id.iv_push, R.drawable.icon_lore_push_open)
            else -> helper?.b(R.id.iv_push, R.drawable.icon_lore_push_closed)
        }
    }

}
