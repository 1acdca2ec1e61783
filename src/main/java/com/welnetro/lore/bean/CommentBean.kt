package com.welnetro.lore.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * A knowledge card, its column or one comment of the card detail page; commentType picks the row
 * layout in CommentAdapter.
 */
class CommentBean : MultiItemEntity {

    override fun getItemType(): Int {
        return commentType
    }

    var id: Int? = null
    var columnId: String? = null
    var columnName: String? = null
    var title: String? = null
    var content: String? = null
    var url: String? = null
    /**
     * A JSON array of {"img": url} for a card, a plain url for a column.
     */
    var pic: String? = null
    var videoPic: String? = null
    var videoUrl: String? = null
    var isPraise: Int? = 0
    var praiseCount: Int? = null
    var commentCount: Int? = null
    var userName: String? = null
    var userPic: String? = null
    var createTime: Long? = null
    /**
     * Defaults to CommentAdapter.TYPE_TEXT (4), so a comment renders as a comment row.
     */
    var commentType: Int = 4
}
