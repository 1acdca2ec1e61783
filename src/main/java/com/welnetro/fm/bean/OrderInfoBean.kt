/*
 * Holds a flat, fully nullable record of one order: program details, a Float TRADE_PRICE, a status
 * and Int IDs.
 */
package com.welnetro.fm.bean

class OrderInfoBean {
    var ORDER_ID: String? = null
    var PROGRAM_TITLE: String? = null
    var PROGRAM_DESC: String? = null
    var PROGRAM_BRIEF: String? = null
    var PROGRAM_IMG_URL: String? = null
    var TRADE_PRICE: Float? = null
    var TRADE_STATUS: Int? = null
    var AUDIO_ID: Int? = null
    var BUSINESS_ID: Int? = null
}
