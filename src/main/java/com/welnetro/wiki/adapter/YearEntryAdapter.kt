package com.welnetro.wiki.adapter

import android.support.annotation.LayoutRes
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welnetro.baike3g.R

/**
 * Rows of "history today": each row is one "year title" line.
 */
class YearEntryAdapter(@LayoutRes layoutResId: Int) : BaseQuickAdapter<String, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: String?) {
        helper.setText(R.id.tv_year_entry, item)
    }
}
