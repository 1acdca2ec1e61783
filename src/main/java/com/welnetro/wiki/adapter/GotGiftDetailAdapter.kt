/*
 * Binds each redeemed gift record to a row showing its name, state memo, date and coin cost.
 */
package com.welnetro.wiki.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welnetro.baike3g.R
import com.welnetro.wiki.bean.ShopGotGiftDetail

class GotGiftDetailAdapter :
        BaseQuickAdapter<ShopGotGiftDetail, BaseViewHolder>(R.layout.recycler_view_item_got_gift_detail, null) {

    override fun convert(helper: BaseViewHolder, item: ShopGotGiftDetail?) {
        helper.setText(R.id.tv_title, item?.exchangeGiftName)
        helper.setText(R.id.tv_state, item?.memo)
        helper.setText(R.id.tv_time, item?.exchangeDate)
        // The cost is shown as a deduction, so a positive 30 becomes "-30". A value of 0, or one
        // that is already negative, is shown unchanged, and a missing value shows 0.
        val coin = item?.exchangeBaikeCoin ?: 0
        helper.setText(R.id.tv_coin, if (coin > 0) (-coin).toString() else coin.toString())
    }
}
