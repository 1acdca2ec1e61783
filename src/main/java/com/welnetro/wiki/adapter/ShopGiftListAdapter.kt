/*
 * Binds shop gifts to the hot-goods row layout. Each row shows a Glide thumbnail, the name, the
 * credit price and a struck-through cash price. An activity badge is either shown on every row or
 * hidden on every row, fixed when the adapter is built.
 */
package com.welnetro.wiki.adapter

import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welnetro.baike3g.R
import com.welnetro.wiki.bean.ShopGiftList

class ShopGiftListAdapter(
        private val showActivityIcon: Boolean = false
) : BaseQuickAdapter<ShopGiftList, BaseViewHolder>(R.layout.recycler_view_item_shop_hot_goods, null) {

    override fun convert(helper: BaseViewHolder, item: ShopGiftList?) {
        // The placeholder is drawn until the picture loads. Glide replaces any earlier load on a
        // recycled ImageView, so a row does not keep another gift's picture.
        Glide.with(mContext)
                .load(item?.GIFT_SMALL_PIC_URL)
                .placeholder(R.drawable.default_entry_pic)
                .into(helper.getView<ImageView>(R.id.iv_pic))
        helper.setText(R.id.tv_title, item?.GIFT_NAME)
        helper.setText(R.id.tv_price, item?.GIFT_CREDIT_EXCHANGED)
        // The price is parsed as a whole number, so missing or non-integer text such as "12.5"
        // shows "￥0".
        val originPrice = item?.GIFT_PRICE?.toIntOrNull() ?: 0
        helper.setText(R.id.tv_origin_price, "￥$originPrice")
        val tv = helper.getView<TextView>(R.id.tv_origin_price)
        tv.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        // setVisible hides the badge as INVISIBLE, keeping its space, unlike setGone.
        helper.setVisible(R.id.iv_activity, showActivityIcon)
    }
}
