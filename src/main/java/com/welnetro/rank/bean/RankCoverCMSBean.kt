/*
 * Holds cover settings as a Parcelable. writeToParcel writes the eight fields in a fixed order,
 * the Parcel constructor reads them back in that same order, and CREATOR connects the two when the
 * framework rebuilds an instance.
 */
package com.welnetro.rank.bean

import android.os.Parcel
import android.os.Parcelable

class RankCoverCMSBean() : Parcelable {
    var isStart = 0
    var jumpUrl: String? = null
    var isAd = 0
    var isJump = 0
    var picUrl: String? = null
    var actButton1Txt: String? = null
    var actButton2Txt: String? = null
    var canGetRecoverCard = 0

    /**
     * Reads must match the order and types in writeToParcel exactly, since a Parcel has no field
     * names. If a field is reordered, added or removed on only one side, every later value is
     * misread.
     */
    constructor(parcel: Parcel) : this() {
        isStart = parcel.readInt()
        jumpUrl = parcel.readString()
        isAd = parcel.readInt()
        isJump = parcel.readInt()
        picUrl = parcel.readString()
        actButton1Txt = parcel.readString()
        actButton2Txt = parcel.readString()
        canGetRecoverCard = parcel.readInt()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(isStart)
        dest.writeString(jumpUrl)
        dest.writeInt(isAd)
        dest.writeInt(isJump)
        dest.writeString(picUrl)
        dest.writeString(actButton1Txt)
        dest.writeString(actButton2Txt)
        dest.writeInt(canGetRecoverCard)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR because the Parcelable contract looks up a static field with that name to
     * rebuild instances and arrays.
     */
    companion object CREATOR : Parcelable.Creator<RankCoverCMSBean> {
        override fun createFromParcel(parcel: Parcel): RankCoverCMSBean {
            return RankCoverCMSBean(parcel)
        }

        override fun newArray(size: Int): Array<RankCoverCMSBean?> {
            return arrayOfNulls(size)
        }
    }

}
