/*
 * Holds one home-list row. getItemType returns loreType so a MultiItemEntity adapter can pick the
 * layout, and columns holds further HomeData rows for grouped entries.
 */
package com.welnetro.lore.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

class HomeData :MultiItemEntity{
    override fun getItemType(): Int {
        return loreType
    }
    /**
     * Defaults to 0, which is TYPE_IMAGES here. These constants number types differently from
     * FeedBean.DataBean: for example, TYPE_TEXT is 5 here but 1 there, so values don't carry over
     * between the two classes.
     */
    var loreType:Int=0

    var isSubscribe: Int? = 0
    var likeState: Int? = 0
    var isPraise: Int? = 0
    var id: Int? = null
    var title: String? = null
    var columnId: String? = null
    var url: String? = null
    var videoUrl: String? = null
    var videoPic: String? = null
    var praiseCount: Int? = null
    var commentCount: Int? = null
    var content: String? = null
    var pic: String? = null
    var columnName: String? = null
    var columnPic: String? = null
    var abst: String? = null
    var isPush: Int? = 0

    var columns:List<HomeData>?=null

    var isShow: Int?=0
    var picUrl: String? = null
    var jumpUrl: String? = null

    var isAd: Int? = null//是否广告
    var isJump: Int? = null//是否跳转外链
    var recommendTime: Long?=null


    companion object {
        const val TYPE_IMAGES = 0
        const val TYPE_IMAGE = 1
        const val TYPE_VIDEO = 2
        const val TYPE_FOUR_IMAGES = 3
        const val TYPE_COLUMN_CHANGE = 4
        const val TYPE_TEXT = 5
        const val TYPE_HEADER_IMAGE = 6
        const val TYPE_RECOMMEND = 7
    }
}
