/*
 * Holds gift fields like GiftInfoBean, but in uppercase names and as nullable strings, so counts
 * and prices must be converted before any arithmetic. It adds GIFT_FACT_NUM and leaves out
 * GiftInfoBean's admin, exchange-time and mission fields.
 */
package com.welnetro.wiki.bean

class ShopGiftList {
    var GIFT_INTRO: String? = null
    var LOWEST_CREDIT: String? = null
    var GIFT_EXCHANGED_NUM: String? = null
    var AUDIT_TYPE: String? = null
    var IS_ON_TOP: String? = null
    var GIFT_CLASS: String? = null
    /**
     * A string here, while GiftInfoBean keeps gift_id as a Long.
     */
    var GIFT_ID: String? = null
    var IF_ONE_ONLY: String? = null
    var GIFT_PRICE: String? = null
    var OTHER_CONDITION: String? = null
    var LOWEST_SCORE: String? = null
    var GIFT_STATE: String? = null
    var GIFT_NAME: String? = null
    var GIFT_SMALL_PIC_URL: String? = null
    var GIFT_CREDIT_EXCHANGED: String? = null
    var GIFT_UNIT: String? = null
    var GIFT_BONUS_EXCHANGED: String? = null
    var GIFT_FROZEN_NUM: String? = null
    var GIFT_FACT_NUM: String? = null
    var GIFT_PIC_URL: String? = null
    var GIFT_TOTAL_NUM: String? = null
}
