/*
 * Copies a feed item's title and first category name into the supplied map.
 */
package com.welnetro.lore.fragment

import com.welnetro.lore.bean.FeedBean

internal class WordCategoryParamsAltTwo(private val bean: FeedBean.DataBean) : (HashMap<String, String>) -> Unit {
    override fun invoke(params: HashMap<String, String>) = populate(params)

    fun populate(params: HashMap<String, String>) {
        params["词条名称"] = bean.title ?: ""
        // Only the first category is used; a null or empty list throws.
        params["开放分类"] = bean.categoryList!![0].categoryName ?: ""
    }
}
