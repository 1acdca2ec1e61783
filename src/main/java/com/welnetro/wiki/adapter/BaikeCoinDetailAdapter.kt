/*
 * Binds each coin record to a list row: the memo and audit memo are hidden when empty, the time is
 * shown as given, and the score is shown with a sign.
 */
package com.welnetro.wiki.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welnetro.baike3g.R
import com.welnetro.wiki.bean.BaikeCoinDetail

class BaikeCoinDetailAdapter :
        BaseQuickAdapter<BaikeCoinDetail, BaseViewHolder>(R.layout.recycler_view_item_baike_coin_detail, null) {

    override fun convert(helper: BaseViewHolder, item: BaikeCoinDetail?) {
        // setGone(id, false) makes the view GONE and true makes it VISIBLE, so a record without a
        // memo collapses the title instead of leaving a blank line.
        if (item?.memo.isNullOrEmpty()) {
            helper.setGone(R.id.tv_title, false)
        } else {
            helper.setText(R.id.tv_title, item?.memo)
            helper.setGone(R.id.tv_title, true)
        }
        if (item?.auditMemo.isNullOrEmpty()) {
            helper.setGone(R.id.tv_desc, false)
        } else {
            helper.setText(R.id.tv_desc, item?.auditMemo)
            helper.setGone(R.id.tv_desc, true)
        }
        helper.setText(R.id.tv_time, item?.activeTime)
        // A missing item or score counts as 0. Positives get a leading plus, so 5 shows "+5".
        // Negatives keep their own minus from toString, so -3 shows "-3". Zero shows "0".
        val coin = item?.score ?: 0
        if (coin < 0)
            helper.setText(R.id.tv_coin, coin.toString())
        else if (coin > 0)
            helper.setText(R.id.tv_coin, "+$coin")
        else
            helper.setText(R.id.tv_coin, "0")
    }
}
