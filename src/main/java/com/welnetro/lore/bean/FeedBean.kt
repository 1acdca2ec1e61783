/*
 * Models a feed response for a multi-type list: FeedBean holds a page of DataBean rows plus
 * lastIndex. Each DataBean reports feedType as its item type, so an adapter built on
 * MultiItemEntity can pick a layout per row. A DataBean can also hold a list of DataBean rows
 * under columns, along with picture, category and section sub-beans. Every field is mutable and
 * starts as null, zero or a fixed default until something fills it.
 */
package com.welnetro.lore.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

class FeedBean {

    /**
     * Defaults to 0 until the bean is filled.
     */
    var lastIndex: Int = 0

    /**
     * Null rather than empty when no rows are set, so readers must handle null before iterating.
     */
    var data: List<DataBean>? = null

    class DataBean : MultiItemEntity {

        /**
         * The adapter asks each row for this value to choose its view. It just returns feedType,
         * so a row never given a type renders as TYPE_TEXT (1).
         */
        override fun getItemType(): Int {
            return feedType
        }
        var article_id: Int = 0
        var article_content_type: Int = 0
        var article_img: String? = null
        var article_summary: String? = null
        var article_img_list:List<String>?=null
        var article_author: String? = null
        var article_author_id: Int = 0
        var article_author_avatar: String? = null
        var article_title: String? = null
        var article_topic_name: String? = null
        /**
         * Like and collection flags are held as Int, defaulting to 0, rather than as Boolean.
         */
        var article_is_like: Int = 0
        var article_is_collection: Int = 0

        var id: Int = 0
        var createUser: String? = null
        var createTime: Long = 0
        var updateUser: String? = null
        var updateTime: Long = 0
        /**
         * Typed Any? so it accepts a value of any type.
         */
        var status: Any? = null
        var title: String? = null
        var source_type: Int = 0
        var read_count: Int = 0
        var like_count: Int = 0
        var summary: String? = null
        var original: Any? = null
        var pic: String? = null
        var type: Int = 0
        var push_at: Int = 0
        var url: String? = null
        var begin: Int=0
        var rows=0
        var page: Int = 0
        var firstimg: String? = null
        var TIME: Int = 0
        var isAd: Boolean = false
        var ispolysemy: String? = null
        var logo: String? = null
        var picInfo: List<PicInfoBean>? = null
        var isexist: String? = null
        var imgheight: String? = null
        var imgwidth: String? = null
        var ownerName: String? = null
        var adDesc: String? = null
        var adPic: String? = null
        var adTitle: String? = null
        var adUrl: String? = null
        var adPicUrl: String? = null
        var feedType: Int = TYPE_TEXT
        /**
         * Nullable, unlike feedType, so an unset value stays distinct from 0.
         */
        var moduleType: Int? = null

        companion object {

            /**
             * The DECRYPTION_ values 11–16 and MICRO_BAIKE_TYPE 21 sit outside the TYPE_ range
             * 0–7, so each constant here is a distinct item type.
             */
            const val DECRYPTION_TYPE_TEXT = 11
            const val DECRYPTION_TYPE_IMAGE = 12
            const val DECRYPTION_TYPE_ARTICLE_VIDEO = 13
            const val DECRYPTION_TYPE_RIGHT_IMAGE = 14
            const val DECRYPTION_TYPE_MORE_IMAGE = 15
            const val DECRYPTION_TYPE_VIDEO = 16
            const val MICRO_BAIKE_TYPE = 21
            const val TYPE_HEADER_IMAGE = 0
            const val TYPE_TEXT = 1
            const val TYPE_IMAGE = 2
            const val TYPE_IMAGES = 3
            const val TYPE_FOUR_IMAGES = 4
            const val TYPE_VIDEO = 5
            const val TYPE_JUST_SEE = 6
            const val TYPE_COLUMN_CHANGE = 7
        }
        var categoryList: List<CategoryListBean>? = null
        /**
         * Holds rows of the same DataBean type, so one row can carry its own sub-list of rows.
         */
        var columns: List<DataBean>? = null
        var sectionList: List<SectionListBean>? = null
        var columnName: String? = null
        var columnId: Int = 0
        var columnPic: String? = null
        var isSubscribe: Int = 0
        var isPraise: Int = 0
        var praiseCount: Int = 0
        var commentCount: Int = 0
        var abst: String? = null
        /**
         * A nullable Int that defaults to 0, unlike isSubscribe and isPraise, which are non-null.
         */
        var isPush: Int? = 0
        var content: String? = null
        var videoPic: String? = null
        var videoUrl: String? = null
        var imageBean: List<LoreImageBean>? = null

        class PicInfoBean {
            var adPic: String? = null
            var adPicUrl: String? = null
        }

        class CategoryListBean {

            var categoryName: String? = null
            var categoryLink: String? = null

        }
        class SectionListBean {

            var sectionTitle: String? = null
            var sectionId: String? = null

        }

    }
}
