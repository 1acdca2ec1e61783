package com.welnetro.wiki.bean

/**
 * One line of the coin log; score is the change, negative when coins were spent.
 */
class BaikeCoinDetail {
    var memo: String? = null
    var auditMemo: String? = null
    var activeTime: String? = null
    var score: Int = 0
}
