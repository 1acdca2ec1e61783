package com.welnetro.lore.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.b_2
import com.chad.library.adapter.base.c_2
import com.welnetro.base.util.ImageLoader2
import com.welnetro.lore.R

/**
 * Each item is one image URL, bound into iv_image.
 */
class ImageAdapter : b_2<String, c_2>(R.layout.list_image_item_layout, null) {
    override fun a(helper: c_2, url: String?) {
        val image = helper.itemView.findViewById<ImageView>(R.id.iv_image)

        ImageLoader2.loadImageWithPlaceholder(b_4, url, image)
    }
}
