/*
 * Holds one album as Gson reads it from JSON, including its nested category. @Parcelize generates
 * the Parcelable code so the album can be passed in a Bundle.
 */
package com.garlavan.dependency.data.model

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class Album(
    @SerializedName("cover_url") val coverUrl: String,
    @SerializedName("duration") val duration: Int,
    @SerializedName("duration_detail") val durationDetail: String,
    @SerializedName("id") val id: Long,
    @SerializedName("title") val title: String,

    @SerializedName("category") val category: CategoryDataModel
) : Parcelable {

    /**
     * Appends the numeric id to a fixed address, so id 42 gives a URL ending in /album/42.
     */
    fun getAlbumUrl() = "https://audio-site.example/album/$id"
}
