package com.welnetro.wiki.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welnetro.baike3g.R
import com.welnetro.wiki.bean.Message
import com.welnetro.wiki.util.CommonUtils

/**
 * Rows of the message list: the entry the message is about, its text and its time.
 */
class MessageAdapter(private val context: Context, @LayoutRes layoutResId: Int) :
        BaseQuickAdapter<Message, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: Message?) {
        helper.setText(R.id.tv_message_title, item?.docTitle)
        helper.setText(R.id.tv_message_content, item?.content)
        helper.setText(R.id.tv_message_time, if (item == null) "" else CommonUtils.formatTime(item.time))
    }
}
