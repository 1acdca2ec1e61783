/*
 * Shows a list of strings, writing each one into the tv_detect view of the row layout the caller
 * supplies.
 */
package com.welnetro.detectimage.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welnetro.detectimage.R

class DetectTextAdapter(layoutResId: Int, data: MutableList<String>) : BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder?, item: String?) {
        helper?.setText(R.id.tv_detect, item)
    }
}
