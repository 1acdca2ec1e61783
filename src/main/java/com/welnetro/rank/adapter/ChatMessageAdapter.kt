/*
 * Binds each ChatMessage into the chat item layout, filling the name and content views; a null
 * message leaves both with null text.
 */
package com.welnetro.rank.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welnetro.rank.R
import com.welnetro.rank.bean.ChatMessage

class ChatMessageAdapter : BaseQuickAdapter<ChatMessage, BaseViewHolder>(R.layout.recycler_view_item_chat) {

    override fun convert(helper: BaseViewHolder,message: ChatMessage?){
        helper.setText(R.id.tv_name,message?.name)
        helper.setText(R.id.tv_content,message?.content)
    }

}
