/*
 * Carries a subscription state change; columnId and count default to -1.
 */
package com.welnetro.lore.bean

class SubscribeEvent {
    var sender: Any?=null
    var state: Int=0
    var loreId: String=""
    var columnId: Int=-1
    var count: Int=-1
}
