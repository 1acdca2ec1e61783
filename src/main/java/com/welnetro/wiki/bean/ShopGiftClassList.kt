/*
 * One gift class entry; every field, including the id, is a nullable string.
 */
package com.welnetro.wiki.bean

class ShopGiftClassList {
    var CLASS_NAME: String? = null
    var CLASS_PIC_URL: String? = null
    var CLASS_ID: String? = null
    var CLASS_STATE: String? = null
}
