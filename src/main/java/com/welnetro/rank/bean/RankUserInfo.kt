/*
 * Mutable holder of six nullable string fields that all start as null.
 */
package com.welnetro.rank.bean

class RankUserInfo {
    var TOTAL_ACCOUNT: String? = null
    var CASH_ACCOUNT: String? = null
    var FREEZE_ACCOUNT: String? = null
    var CHEAT_STATE: String? = null
    var CHEAT_ACCOUNT: String? = null
    var CHEAT_CODE: String? = null
}
