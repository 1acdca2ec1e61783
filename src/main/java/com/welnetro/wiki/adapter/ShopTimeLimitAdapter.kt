/*
 * Fills each row of a time-limited shop list from its bean, reading numbered PARA fields rather
 * than named properties. It loads the product image with Glide, sets the name and current price,
 * and shows the original price struck through.
 */
package com.welnetro.wiki.adapter

import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welnetro.baike3g.R
import com.welnetro.wiki.bean.ShopTimtLimitListBean

class ShopTimeLimitAdapter : BaseQuickAdapter<ShopTimtLimitListBean, BaseViewHolder>(R.layout.recycler_view_item_shop_time_limit, null) {
    override fun convert(helper: BaseViewHolder, item: ShopTimtLimitListBean?) {
        // The safe calls mean a null item binds null to every view instead of throwing.
        Glide.with(mContext).load(item?.PARA_1).placeholder(com.welnetro.rank.R.drawable.default_entry_pic).into(helper.getView<ImageView>(R.id.iv_product_pic))
        helper.setText(R.id.tv_product_name, item?.PARA_6)
        helper.setText(R.id.tv_price, item?.PARA_4)
        helper.setText(R.id.tv_origin_price, item?.PARA_3)
        // Striking through the original price sets it apart from the current price beside it.
        helper.getView<TextView>(R.id.tv_origin_price).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
    }
}
