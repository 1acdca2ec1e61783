/*
 * Shows one image per row, loading each URL string from the data list into the row's ImageView
 * with a placeholder.
 */
package com.welnetro.lore.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welnetro.base.util.ImageLoader2
import com.welnetro.lore.R

class ImageAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.list_image_item_layout, null) {
    override fun convert(helper: BaseViewHolder, url: String?) {
        val image = helper.itemView.findViewById<ImageView>(R.id.iv_image)

        ImageLoader2.loadImageWithPlaceholder(mContext, url, image)
    }
}
