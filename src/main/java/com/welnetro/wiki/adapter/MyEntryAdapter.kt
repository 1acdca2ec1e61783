/*
 * Binds one MyEntry to each cell: Glide loads its summary picture over the entry placeholder, and
 * the cell shows the title and the last edit time as formatted by CommonUtils.formatTime.
 */
package com.welnetro.wiki.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welnetro.baike3g.R
import com.welnetro.wiki.bean.MyEntry
import com.welnetro.wiki.util.CommonUtils

/**
 * Cells of the user's edited entries: summary picture, entry title and last edit time.
 */
class MyEntryAdapter(private val context: Context, @LayoutRes layoutResId: Int) :
        BaseQuickAdapter<MyEntry, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: MyEntry?) {
        Glide.with(context)
                .load(item?.summaryImgUrl)
                .placeholder(R.drawable.default_entry_pic)
                .into(helper.getView<ImageView>(R.id.iv_my_entry))
        helper.setText(R.id.tv_my_entry_title, item?.docTitle)
        // A null item shows an empty time instead of calling formatTime, while a null title is
        // passed on to setText as it is.
        helper.setText(R.id.tv_my_entry_time, if (item == null) "" else CommonUtils.formatTime(item.lastEditTime))
    }
}
