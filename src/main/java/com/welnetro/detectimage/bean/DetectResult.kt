/*
 * Carries a summary, image URL, title, category and lists of Directory and ImageItem entries
 * through an Android Parcel. The Parcel constructor and writeToParcel must handle the fields in
 * the same order.
 */
package com.welnetro.detectimage.bean

import android.os.Parcel
import android.os.Parcelable

class DetectResult() : Parcelable {
    var summary: String? = null
    var img_url: String? = null
    var doctitle: String? = null
    var onemenus: MutableList<Directory>? = null
    var grouppictures: MutableList<ImageItem>? = null
    var category: String? = null

    /**
     * Reads fields in the order writeToParcel writes them; swapping two reads would put values in
     * the wrong fields or misread the lists.
     */
    constructor(parcel: Parcel) : this() {
        summary = parcel.readString()
        img_url = parcel.readString()
        doctitle = parcel.readString()
        // createTypedArrayList builds each entry with Directory's companion CREATOR, and a list
        // written as null by writeTypedList comes back null.
        onemenus = parcel.createTypedArrayList(Directory)
        grouppictures = parcel.createTypedArrayList(ImageItem)
        category = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(summary)
        parcel.writeString(img_url)
        parcel.writeString(doctitle)
        parcel.writeTypedList(onemenus)
        parcel.writeTypedList(grouppictures)
        parcel.writeString(category)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Android framework finds it when rebuilding a DetectResult from a
     * Parcel.
     */
    companion object CREATOR : Parcelable.Creator<DetectResult> {
        override fun createFromParcel(parcel: Parcel): DetectResult {
            return DetectResult(parcel)
        }

        override fun newArray(size: Int): Array<DetectResult?> {
            return arrayOfNulls(size)
        }
    }
}
