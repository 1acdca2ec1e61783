package com.welnetro.lore.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.b_2
import com.chad.library.adapter.base.c_2
import com.welnetro.base.util.ImageLoader2
import com.welnetro.lore.R
import com.welnetro.lore.bean.MicroBaikeDetailBean

/**
 * Each entry shows its summary image, title and summary text.
 */
class MicroBaikeAdapter : b_2<MicroBaikeDetailBean.DATABean, c_2>(R.layout.recycler_view_item_micro_baike, null) {

    override fun a(helper: c_2, bean: MicroBaikeDetailBean.DATABean?) {
        val iv = helper.b(R.id.iv) as ImageView?
        ImageLoader2.loadImageWithPlaceholder(b_4, bean?.summaryImgUrl, iv)
        helper.a(R.id.tv_title, bean?.title)
        helper.a(R.id.tv_desc, bean?.summaryText)
    }
}
