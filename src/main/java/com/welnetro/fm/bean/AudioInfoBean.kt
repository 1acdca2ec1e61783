/*
 * Holds one audio record as mutable nullable properties, each null until assigned; DiscoveryBean's
 * audio lists and DiscoveryRecommendBean carry it.
 */
package com.welnetro.fm.bean

class AudioInfoBean {

    var ID: String? = null
    var AUDIO_TITLE: String? = null
    var AUDIO_DESC: String? = null
    var CREATE_TIME: String? = null
    var PROGRAM_ID: String? = null
    var AUDIO_ANCHOR: String? = null
    var AUDIO_URL: String? = null
    var AUDIO_IMG_URL: String? = null
    var AUDIO_STATUS: String? = null
    var CREATE_USER_NAME: String? = null
    var MODIFY_USER_NAME: String? = null
    var MODIFY_TIME: String? = null
    /**
     * This field and those from PAYMENT_FORM down are Int or Float rather than String, so null
     * marks an absent value, not zero.
     */
    var FMORDERMAP: Int? = null
    var COMMENT_NUM: String? = null // 评论数

    var PAYMENT_FORM: Int? = null
    var programPrice: Float? = null
    var isNew: Int? = null
    var IS_BUY: Int? = null
    var CAN_LISTEN: Int? = null
    var isAudition: Int? = null // 是否可以试听 0: 不可试听,1:可以试听
}
