/*
 * Holds a title and a photo URL and copies both through a Parcel; other Parcelables such as
 * DetectResult rebuild lists of it with CREATOR.
 */
package com.welnetro.detectimage.bean

import android.os.Parcel
import android.os.Parcelable

class ImageItem : Parcelable {
    var title: String? = null
    var firstphotourl: String? = null

    constructor()

    /**
     * Reads title before firstphotourl to match the order in writeToParcel.
     */
    constructor(parcel: Parcel) : this() {
        title = parcel.readString()
        firstphotourl = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(firstphotourl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ImageItem> {
        override fun createFromParcel(parcel: Parcel): ImageItem {
            return ImageItem(parcel)
        }

        override fun newArray(size: Int): Array<ImageItem?> {
            return arrayOfNulls(size)
        }
    }
}
