/*
 * Pairs STATUS and MSG strings with one nullable GiftInfoBean.
 */
package com.welnetro.wiki.bean

class ShopGoodsDetail {
    var STATUS: String? = null
    var GIFTINFO: GiftInfoBean? = null
    var MSG: String? = null
}
