/*
 * Pairs STATUS and MSG strings with a nullable list of ShopGiftList entries.
 */
package com.welnetro.wiki.bean

class ShopGiftListWrapper {
    var STATUS: String? = null
    var MSG: String? = null
    var GIFTLIST: List<ShopGiftList>? = null
}
