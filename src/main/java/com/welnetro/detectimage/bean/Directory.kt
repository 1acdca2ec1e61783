/*
 * Stores a string value and a nullable integer key and copies both through a Parcel, reading them
 * back in the order they are written.
 */
package com.welnetro.detectimage.bean

import android.os.Parcel
import android.os.Parcelable

class Directory : Parcelable {
    var value: String? = null
    var key: Int? = null

    constructor()

    constructor(parcel: Parcel) : this() {
        value = parcel.readString()
        // readValue restores the boxed key or null, so a null key survives the round trip; the as?
        // cast gives null for anything other than an Int.
        key = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(value)
        parcel.writeValue(key)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Directory> {
        override fun createFromParcel(parcel: Parcel): Directory {
            return Directory(parcel)
        }

        override fun newArray(size: Int): Array<Directory?> {
            return arrayOfNulls(size)
        }
    }
}
