/*
 * Groups a nullable list of ShopTimtLimitListBean rows and a nullable list of ShopHotGiftListBean
 * rows.
 */
package com.welnetro.wiki.bean

class ShopTimeHot {
    var GIFTLIST: List<ShopTimtLimitListBean>? = null
    var HOTGIFTLIST: List<ShopHotGiftListBean>? = null
}
