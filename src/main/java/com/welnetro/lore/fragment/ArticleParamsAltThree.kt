/*
 * Puts a feed item's article id, title and topic name into the given map under three fixed keys.
 */
package com.welnetro.lore.fragment

import com.welnetro.lore.bean.FeedBean

internal class ArticleParamsAltThree(private val bean: FeedBean.DataBean) : (HashMap<String, String>) -> Unit {
    override fun invoke(params: HashMap<String, String>) = populate(params)

    fun populate(params: HashMap<String, String>) {
        params["解密文章id"] = bean.article_id.toString()
        // Missing text is stored as an empty string.
        params["解密文章标题"] = bean.article_title ?: ""
        params["解密文章分类"] = bean.article_topic_name ?: ""
    }
}
