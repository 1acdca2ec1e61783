package com.welnetro.detectimage.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View

import com.welnetro.base.base.BaseActivity
import com.welnetro.detectimage.R
import com.welnetro.detectimage.adapter.ChatAdapter
import com.welnetro.detectimage.bean.ChatItemBean

import kotlinx.android.synthetic.main.activity_chat.*

import org.litepal.crud.DataSupport

/**
 * The recognition chat: the saved conversation (LitePal ChatItemBean) under a greeting whose
 * buttons open the camera for plants, text or faces. A message the user sends is saved and shown
 * as a link that searches for it.
 */
class ChatActivity : BaseActivity() {

    private var adapter: ChatAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        updateTitle(getString(R.string.detect_chat_title), true)

        val list: MutableList<ChatItemBean> = DataSupport.findAll(ChatItemBean::class.java)
        if (list.isEmpty()) {
            // The greeting row is saved once, so it heads the conversation from then on.
            val greeting = ChatItemBean(-1, "")
            greeting.save()
            list.add(greeting)
        }
        adapter = ChatAdapter(list)
        rv_chat.layoutManager = LinearLayoutManager(this)
        rv_chat.adapter = adapter
        rv_chat.scrollToPosition(list.size - 1)

        tv_send.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        if (v?.id == R.id.tv_send) {
            val text = et_input.text.toString().trim()
            if (TextUtils.isEmpty(text)) {
                return
            }
            val item = ChatItemBean(-3, text)
            item.save()
            adapter?.addData(item)
            et_input.setText("")
            rv_chat.scrollToPosition((adapter?.itemCount ?: 1) - 1)
        }
    }
}
