/*
 * Plain holder of live-session values. Every field is a nullable String, so times and amounts need
 * null checks and parsing before use.
 */
package com.welnetro.rank.bean

class RankLiveInfo {
    var LIVE_STATE: String? = null
    var LIVE_TITLE: String? = null
    var LIVE_START_TIME: String? = null
    var PROGRAM_ID: String? = null
    var PROGRAM_TITLE: String? = null
    var PROGRAM_START_TIME: String? = null
    var AVCHAT_GROUP: String? = null
    var IBCHAT_GROUP: String? = null
    var BONUS_AMOUNT: String? = null
    var OBS_URL: String? = null
}
