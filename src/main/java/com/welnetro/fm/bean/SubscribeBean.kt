/*
 * Holds a flat record with every field nullable. AUDIO_ID and BUSINESS_ID are Strings here but Int
 * in OrderInfoBean.
 */
package com.welnetro.fm.bean

class SubscribeBean {

    var ID: Int? = null
    var PROGRAM_TITLE: String? = null
    var PROGRAM_BRIEF: String? = null
    var PROGRAM_IMG_URL: String? = null
    var AUDIO_ID: String? = null
    var AUDIO_NUM: Int? = null
    var BUSINESS_ID: String? = null
    var BUSINESS_TYPE: Int? = null
}
