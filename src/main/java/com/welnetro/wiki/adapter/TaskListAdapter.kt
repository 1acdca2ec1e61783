package com.welnetro.wiki.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welnetro.baike3g.R

/**
 * Rows of the sign-in task list below the calendar header, one task name per row.
 */
class TaskListAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.recycler_view_item_task_list) {

    override fun convert(helper: BaseViewHolder, item: String?) {
        helper.setText(R.id.tv_task_name, item)
    }
}
