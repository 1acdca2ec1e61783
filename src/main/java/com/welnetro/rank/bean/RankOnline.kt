/*
 * Flat holder of one program's live-session and answer statistics, with no logic of its own. Every
 * field is a nullable String, including counts, times and ratios.
 */
package com.welnetro.rank.bean

class RankOnline {
    var PROGRAM_ID: String? = null
    var USER_SIGN: String? = null
    var LIVE_TITLE: String? = null
    var LIVE_START_TIME: String? = null
    var LIVE_END_TIME: String? = null
    var LIVE_STATE: String? = null
    var PROGRAM_TITLE: String? = null
    var PROGRAM_START_TIME: String? = null
    var PROGRAM_END_TIME: String? = null
    var STATE: String? = null
    var CHEAT_USE_NUM: String? = null
    var PROGRAM_QUESTIONS: String? = null

    /**
     *avchat相关
     */
    var AVCHAT_GROUP: String? = null

    /**
     *ibchat相关
     */
    var IBCHAT_GROUP: String? = null
    /**
     * 奖金
     */
    var BONUS_AMOUNT: String? = null

    var OBS_URL: String? = null

    /**
     * These counts and the ratio are text, so any arithmetic needs conversion, and the caller must
     * handle null or non-numeric values.
     */
    var ONLINE_USERS: String? = null
    var ANSWER_SUC_TOTAL: String? = null
    var ANSWER_TOTAL: String? = null
    var ANSWER_RATION: String? = null
    var CREATE_TIME: String? = null
    var MODIFY_TIME: String? = null


    var CHEAT_ACCOUNT: String? = null
}
