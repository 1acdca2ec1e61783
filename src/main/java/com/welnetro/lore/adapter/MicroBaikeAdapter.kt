/*
 * Binds micro-encyclopedia detail entries into rows, each showing a summary image, a title and a
 * summary text. Null fields from a null bean are passed straight to the loader and text setters.
 */
package com.welnetro.lore.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welnetro.base.util.ImageLoader2
import com.welnetro.lore.R
import com.welnetro.lore.bean.MicroBaikeDetailBean

class MicroBaikeAdapter : BaseQuickAdapter<MicroBaikeDetailBean.DATABean, BaseViewHolder>(R.layout.recycler_view_item_micro_baike, null) {

    override fun convert(helper: BaseViewHolder, bean: MicroBaikeDetailBean.DATABean?) {
        val iv = helper.getView(R.id.iv) as ImageView?
        ImageLoader2.loadImageWithPlaceholder(mContext, bean?.summaryImgUrl, iv)
        helper.setText(R.id.tv_title, bean?.title)
        helper.setText(R.id.tv_desc, bean?.summaryText)
    }
}
