/*
 * Binds subscribed programs into list rows with a title, brief, image and an update-count line. It
 * registers six child views for clicks, so the host can act on listen, cancel and the program
 * fields by view id.
 */
package com.welnetro.fm.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welnetro.base.util.ImageLoader2
import com.welnetro.fm.R
import com.welnetro.fm.bean.SubscribeBean

class SubscribeAdapter : BaseQuickAdapter<SubscribeBean, BaseViewHolder>(R.layout.recycler_view_layout_my_subscription) {
    override fun convert(helper: BaseViewHolder, bean: SubscribeBean?) {
        helper.setText(R.id.tv_program_name, bean?.PROGRAM_TITLE)
        helper.setText(R.id.tv_program_desc, bean?.PROGRAM_BRIEF)
        // A null bean or AUDIO_NUM is concatenated as the text "null" between the prefix and the
        // suffix character.
        helper.setText(R.id.tv_program_update_installment, "更新至" + bean?.AUDIO_NUM + '期')
        val ivProgram = helper.itemView.findViewById<ImageView>(R.id.iv_program)
        ImageLoader2.loadImageWithPlaceholder(mContext, bean?.PROGRAM_IMG_URL, ivProgram)


        helper.addOnClickListener(R.id.tv_listen)
        helper.addOnClickListener(R.id.tv_cancel_subscribe)
        helper.addOnClickListener(R.id.tv_program_update_installment)
        helper.addOnClickListener(R.id.iv_program)
        helper.addOnClickListener(R.id.tv_program_name)
        helper.addOnClickListener(R.id.tv_program_desc)
    }

}
