/*
 * Single-choice list of area names in which the chosen row is drawn through its TextView's
 * selected state. The chosen position is held in the adapter and reset whenever new data is set.
 */
package com.welnetro.wiki.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welnetro.baike3g.R

class ChooseAreaAdapter(areas: List<String>? = null) :
        BaseQuickAdapter<String, BaseViewHolder>(R.layout.recycler_view_item_choose_area, areas) {

    /**
     * -1 means nothing is selected; each bound position is compared against it in
     * onBindViewHolder.
     */
    private var selectedPosition = -1

    fun getSelectedPosition() = selectedPosition

    /**
     * @return selected position changed
     */
    fun setSelectedPosition(position: Int): Boolean {
        // Both the old and new rows are refreshed, so the previous row loses its selected look and
        // the new one gains it. Passing the current position changes nothing and returns false.
        return if (selectedPosition != position) {
            notifyItemChanged(selectedPosition)
            selectedPosition = position
            notifyItemChanged(selectedPosition)
            true
        } else false
    }

    /**
     * The row's root view is used directly as the TextView, so text and selection are set here
     * rather than in convert.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, i: Int) {
        super.onBindViewHolder(holder, i)
        val s = getItem(i)
        val tv = holder.itemView as TextView
        tv.text = s
        tv.isSelected = selectedPosition == i
    }

    /**
     * The selection is cleared before the list is replaced, since the old index would point at a
     * different area in the new list.
     */
    override fun setNewData(list: List<String>?) {
        selectedPosition = -1
        super.setNewData(list)
    }

    // Items are bound in onBindViewHolder
    override fun convert(helper: BaseViewHolder, item: String?) {}
}
