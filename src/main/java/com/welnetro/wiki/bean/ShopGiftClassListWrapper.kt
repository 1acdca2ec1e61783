/*
 * Holds one nullable list of ShopGiftClassList entries, null until set.
 */
package com.welnetro.wiki.bean

class ShopGiftClassListWrapper {
    var GIFTCLASSLIST: List<ShopGiftClassList>? = null
}
