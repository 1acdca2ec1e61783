/*
 * Mutable record of one gift's fields. Ids and counts are numbers that default to zero, and text
 * fields default to null. The deal, modify and exchange times are kept as raw strings, so no date
 * parsing happens here.
 */
package com.welnetro.wiki.bean

class GiftInfoBean {
    var admin_deal_time: String? = null
    var gift_class: Long = 0
    var gift_id: Long = 0
    /**
     * This flag and is_mission_gift and is_on_top are plain Ints, not Booleans, so any integer
     * value can be stored.
     */
    var if_one_only: Int = 0
    var gift_frozen_num: Int = 0
    var lowest_credit: Int = 0
    var gift_price: Int = 0
    var lowest_score: Int = 0
    var admin_latest_modify_time: String? = null
    var gift_name: String? = null
    var gift_total_num: Int = 0
    var gift_state: Int = 0
    var audit_type: Int = 0
    var exchanged_end_time: String? = null
    var is_mission_gift: Int = 0
    var gift_intro: String? = null
    var gift_bonus_exchanged: Int = 0
    var admin_id: Long = 0
    var gift_pic_url: String? = null
    var is_on_top: Int = 0
    var admin_id_latest_modify: Long = 0
    var gift_small_pic_url: String? = null
    var other_condition: String? = null
    var gift_exchanged_num: Int = 0
    var exchanged_start_time: String? = null
    var gift_unit: String? = null
    var gift_credit_exchanged: Int = 0
}
