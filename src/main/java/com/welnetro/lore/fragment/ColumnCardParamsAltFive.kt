/*
 * Fills the given map with a feed item's column name, title and id.
 */
package com.welnetro.lore.fragment

import com.welnetro.lore.bean.FeedBean

internal class ColumnCardParamsAltFive(private val bean: FeedBean.DataBean) : (HashMap<String, String>) -> Unit {
    override fun invoke(params: HashMap<String, String>) = populate(params)

    fun populate(params: HashMap<String, String>) {
        // Null column name or title is stored as empty text.
        params["话题名称"] = bean.columnName ?: ""
        params["知识卡标题"] = bean.title ?: ""
        params["知识卡id"] = bean.id.toString()
    }
}
