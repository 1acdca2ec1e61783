/*
 * Parcelable holder of account amounts and states, each kept as a nullable string. The Parcel
 * constructor reads the fields in the same order writeToParcel writes them, because a parcel is
 * read back by position; CREATOR lets Android rebuild instances and arrays.
 */
package com.welnetro.base.bean

import android.os.Parcel
import android.os.Parcelable

class RankUserInfo() : Parcelable {

    var FREEZE_ACCOUNT: String? = null  // 冻结金额
    var TOTAL_ACCOUNT: String? = null   // 账户总额
    var BONUS_ACCOUNT: String? = null
    var CHEAT_STATE: String? = null
    var CHEAT_CODE: String? = null
    var CASH_ACCOUNT: String? = null    // 可提现金额
    var CHEAT_ACCOUNT: String? = null

    /**
     * Adding a field means adding it at the same position here and in writeToParcel.
     */
    constructor(parcel: Parcel) : this() {
        FREEZE_ACCOUNT = parcel.readString()
        TOTAL_ACCOUNT = parcel.readString()
        BONUS_ACCOUNT = parcel.readString()
        CHEAT_STATE = parcel.readString()
        CHEAT_CODE = parcel.readString()
        CASH_ACCOUNT = parcel.readString()
        CHEAT_ACCOUNT = parcel.readString()
    }

    /**
     * If parcel is null, every write is skipped.
     */
    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        parcel?.writeString(FREEZE_ACCOUNT)
        parcel?.writeString(TOTAL_ACCOUNT)
        parcel?.writeString(BONUS_ACCOUNT)
        parcel?.writeString(CHEAT_STATE)
        parcel?.writeString(CHEAT_CODE)
        parcel?.writeString(CASH_ACCOUNT)
        parcel?.writeString(CHEAT_ACCOUNT)
    }

    /**
     * Zero: no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RankUserInfo> {
        override fun createFromParcel(parcel: Parcel): RankUserInfo {
            return RankUserInfo(parcel)
        }

        override fun newArray(size: Int): Array<RankUserInfo?> {
            return arrayOfNulls(size)
        }
    }

}
