/*
 * Holds one nullable list of BaikeCoinDetail entries, null until assigned.
 */
package com.welnetro.wiki.bean

class BaikeCoinDetailWrapper {
    var USER_CREDIT_LOGS: List<BaikeCoinDetail>? = null
}
