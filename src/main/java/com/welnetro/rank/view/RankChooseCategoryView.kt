/*
 * Lays out category buttons in centred horizontal rows and reports the first one tapped.
 * setCategories rebuilds everything: one to three categories share a single row, exactly four go
 * two per row, and five or more go three per row. An empty list falls to the three-per-row branch
 * and adds no rows. A tap disables the tapped button and this whole view, so at most one selection
 * is reported per setCategories call. After lock() no selection is reported, and buttons added
 * afterwards start disabled.
 */
package com.welnetro.rank.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.welnetro.base.util.UiUtils
import com.welnetro.rank.R

class RankChooseCategoryView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs), View.OnClickListener {

    companion object {
        private val itemMargin = UiUtils.dpToPx(19f).toInt()
        private val rowPadding = UiUtils.dpToPx(6.5f).toInt()
    }

    interface CategorySelectedListener {
        fun onCategorySelected(category: String)
    }

    private var listener: CategorySelectedListener? = null
    private var isLocked = false

    init {
        orientation = VERTICAL
    }

    fun lock() {
        isLocked = true
    }

    fun setCategories(categories: List<String>, listener: CategorySelectedListener?) {
        this.listener = listener
        removeAllViews()
        // Re-enables the view that a previous selection disabled, so a new set can be chosen again
        // unless the view is locked.
        isEnabled = true
        when (categories.size) {
            1, 2, 3 -> {
                val row = addRow()
                categories.forEach {
                    // Every button after the first in the single row gets the left margin.
                    addCategoryButton(it, row.childCount != 0, row)
                }
            }
            4 -> {
                categories.forEachIndexed { index, s ->
                    if (index%2 == 0) addRow()
                    val row = getLastRow()
                    // childCount%2 is 0 only for a row's first button, so only the second button
                    // gets a margin.
                    addCategoryButton(s, row.childCount%2 != 0, row)
                }
            }
            else -> {
                categories.forEachIndexed { index, s ->
                    if (index%3 == 0) addRow()
                    val row = getLastRow()
                    addCategoryButton(s, row.childCount%3 != 0, row)
                }
            }
        }
    }

    private fun addRow(): LinearLayout {
        val row = LinearLayout(context)
        row.gravity = Gravity.CENTER_HORIZONTAL
        row.setPadding(0, rowPadding, 0, rowPadding)
        addView(row, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT))
        return row
    }

    private fun getLastRow(): LinearLayout {
        // Relies on addRow having already run for the current index, so the last child is always a
        // row.
        return getChildAt(childCount - 1) as LinearLayout
    }

    private fun addCategoryButton(category: String, hasMargin: Boolean, linearLayout: LinearLayout) {
        val button = LayoutInflater.from(context).inflate(R.layout.layout_rank_choose_category_btn, null, false)
                    as Button
        button.text = category
        button.setOnClickListener(this)
        if (hasMargin) {
            val layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT)
            layoutParams.leftMargin = itemMargin
            linearLayout.addView(button, layoutParams)
        } else {
            linearLayout.addView(button)
        }
        if (isLocked) button.isEnabled = false
    }

    override fun onClick(button: View?) {
        // Ignores taps after a selection or after lock(). The clicked view must be a Button so its
        // text can be read.
        if (!isEnabled || isLocked || button !is Button) return
        button.isEnabled = false
        // Disabling this view, rather than the other buttons, is what blocks further selections
        // until setCategories runs again.
        isEnabled = false
        listener?.onCategorySelected(button.text.toString())
    }

}
