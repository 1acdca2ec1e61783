/*
 * A row with an id, a rank, six PARA_ string slots and a giftId, all nullable strings. Its fields
 * match ShopTimtLimitListBean exactly.
 */
package com.welnetro.wiki.bean

class ShopHotGiftListBean {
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
