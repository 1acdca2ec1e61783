package com.welnetro.wiki.bean

/**
 * Has the same fields as ShopHotGiftListBean but is a separate type, so a change to one class does
 * not carry over to the other.
 */
class ShopTimtLimitListBean {
    var DATAID: String? = null
    var DATA_RANK: String? = null
    var PARA_6: String? = null
    var PARA_5: String? = null
    var PARA_4: String? = null
    var PARA_1: String? = null
    var PARA_3: String? = null
    var PARA_2: String? = null
    var giftId: String? = null
}
