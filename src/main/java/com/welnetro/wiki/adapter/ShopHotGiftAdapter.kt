/*
 * Binds hot gift entries onto the same row layout as the gift list, reading the picture URL, name,
 * credit price and original price from numbered fields.
 */
package com.welnetro.wiki.adapter

import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welnetro.baike3g.R
import com.welnetro.wiki.bean.ShopHotGiftListBean

class ShopHotGiftAdapter :
        BaseQuickAdapter<ShopHotGiftListBean, BaseViewHolder>(R.layout.recycler_view_item_shop_hot_goods, null) {

    override fun convert(helper: BaseViewHolder, item: ShopHotGiftListBean?) {
        Glide.with(mContext)
                .load(item?.PARA_1)
                .placeholder(R.drawable.default_entry_pic)
                .into(helper.getView<ImageView>(R.id.iv_pic))
        helper.setText(R.id.tv_title, item?.PARA_3)
        helper.setText(R.id.tv_price, item?.PARA_5)
        // Unlike ShopGiftListAdapter, the original price is not parsed; it is inserted as text
        // after the currency sign and then struck through.
        helper.setText(R.id.tv_origin_price, "￥${item?.PARA_4}")
        val tv = helper.getView<TextView>(R.id.tv_origin_price)
        tv.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
    }
}
