/*
 * Records one exchanged gift: who exchanged it, when, and its coin cost. The date stays a string,
 * while the gift id is a Long that defaults to zero.
 */
package com.welnetro.wiki.bean

class ShopGotGiftDetail {
    var exchangedUserNick: String? = null
    var exchangeDate: String? = null
    var exchangeUserIden: String? = null
    var exchangeGiftId: Long = 0
    var memo: String? = null
    var exchangeGiftUrl: String? = null
    var exchangeBaikeCoin: Int = 0
    var exchangeGiftName: String? = null
}
