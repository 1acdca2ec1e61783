package com.welnetro.lore.bean

/**
 * A subscribed column with its latest card (cardId, title, updateTime); isPush 1 means pushes are
 * on.
 */
class SubscribeBean {
    var columnId: String? = null
    var columnName: String? = null
    var columnPic: String? = null
    var cardId: String? = null
    var title: String? = null
    var updateTime: Long? = null
    var isPush: Int? = 0
}
