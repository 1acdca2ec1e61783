/*
 * Wraps a nullable list of account detail records, each holding only nullable String fields.
 */
package com.welnetro.rank.bean

class RankMoneyDetail {

    /**
     * Stays null unless assigned, so callers can tell a missing list from an empty one.
     */
    var accountDetailsList: List<AccountDetailsListBean>? = null
    class AccountDetailsListBean {
        var CASH_ID: String? = null
        var CASH_STATE: String? = null
        var CASH_TYPE: String? = null
        var USER_IDEN: String? = null
        var USER_NICK: String? = null
        var CASH_ACCOUNT: String? = null
        var CREATE_TIME: String? = null
        var SHARED_PERSON_NAME: String? = null
        var ACTION_TYPE: String? = null
    }
}
