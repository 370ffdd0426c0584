/*
 * Holds one category's id, title and icon, with Parcelable written by hand. writeToParcel writes
 * the fields in the order id, title, icon, and the Parcel constructor, reached through CREATOR,
 * reads them back.
 */
package com.garlavan.dependency.data.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CategoryDataModel(
    @SerializedName("id") val id: Int,
    @SerializedName("title") val title: String?,
    @SerializedName("icon") val icon: String?
) : Parcelable {
    /**
     * Reads must follow writeToParcel's order exactly, or title and icon would swap values.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeString(icon)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android locates the creator through a static field named CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<CategoryDataModel> {
        override fun createFromParcel(parcel: Parcel): CategoryDataModel {
            return CategoryDataModel(parcel)
        }

        override fun newArray(size: Int): Array<CategoryDataModel?> {
            return arrayOfNulls(size)
        }
    }
}
