/*
 * Same STATUS and MSG shape as ShopGiftListWrapper, but carrying ShopGotGiftDetail entries.
 */
package com.welnetro.wiki.bean

class ShopGotGiftDetailWrapper {
    var STATUS: String? = null
    var MSG: String? = null
    var GIFTLIST: List<ShopGotGiftDetail>? = null
}
