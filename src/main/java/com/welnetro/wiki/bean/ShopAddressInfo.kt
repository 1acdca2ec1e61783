package com.welnetro.wiki.bean

/**
 * The shipping address last submitted in the shop; province, city and area are indexes into the
 * area lists, -1 when none was chosen.
 */
class ShopAddressInfo {
    var name: String? = null
    var phoneNumber: String? = null
    var email: String? = null
    var province: Int = -1
    var city: Int = -1
    var area: Int = -1
    var detail: String? = null
    var postcode: String? = null
    var qq: String? = null
    var remark: String? = null
}
