/*
 * Binds subscribed-column entries into rows. Each row gets a column picture with rounded corners,
 * the column name wrapped in hashes, the latest title, an update time and a push toggle icon. Taps
 * on the push icon, both titles and the picture are reported through the adapter's child-click
 * listener.
 */
package com.welnetro.lore.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welnetro.base.util.AppUtils
import com.welnetro.lore.R
import com.welnetro.lore.bean.SubscribeBean
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class SubscribeAdapter : BaseQuickAdapter<SubscribeBean, BaseViewHolder>(R.layout.subscribe_list_item_layout, null) {

    override fun convert(helper: BaseViewHolder?, bean: SubscribeBean?) {
        val image = helper?.itemView?.findViewById<ImageView>(R.id.iv_column)
        // The default entry picture is shown while loading and on failure. Corners are rounded by
        // 5 dp converted to pixels, with no margin.
        Glide.with(mContext)
                .load(bean?.columnPic)
                .placeholder(R.drawable.default_entry_pic)
                .error(R.drawable.default_entry_pic)
                .bitmapTransform(RoundedCornersTransformation(Glide.get(mContext).bitmapPool, AppUtils.dpToPx(mContext, 5F), 0))
                .into(image)
        helper?.addOnClickListener(R.id.iv_push)?.addOnClickListener(R.id.tv_column_title)?.addOnClickListener(R.id.tv_lore_title)?.addOnClickListener(R.id.iv_column)
        // A column name "X" is shown as "#X#". A null updateTime falls back to the current time,
        // so the row shows the moment of binding.
        helper?.setText(R.id.tv_column_title, "#" + bean?.columnName + "#")
                ?.setText(R.id.tv_lore_title, bean?.title)
                ?.setText(R.id.tv_time, AppUtils.formatTimestamp(bean?.updateTime ?: System.currentTimeMillis()))
        // Only 1 shows the open icon. Both 0 and any other value, including a null bean, show the
        // closed icon.
        when (bean?.isPush) {
            0 -> helper?.setImageResource(R.id.iv_push, R.drawable.icon_lore_push_closed)
            1 -> helper?.setImageResource(R.id.iv_push, R.drawable.icon_lore_push_open)
            else -> helper?.setImageResource(R.id.iv_push, R.drawable.icon_lore_push_closed)
        }
    }

}
