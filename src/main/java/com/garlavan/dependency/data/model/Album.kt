package com.garlavan.dependency.data.model

import android.os.Parcelable

import com.google.gson.annotations.SerializedName as c

import kotlinx.android.parcel.Parcelize

/**
 * Parceling is generated for every field, so category must itself be Parcelable.
 */
@Parcelize
data class Album(
    @c("cover_url") val coverUrl: String,
    @c("duration") val duration: Int,
    @c("duration_detail") val durationDetail: String,
    @c("id") val id: Long,
    @c("title") val title: String,

    @c("category") val category: CategoryDataModel
) : Parcelable {

    /**
     * The link depends only on id, so id 42 ends in /album/42.
     */
    fun getAlbumUrl() = "https://audio-site.example/album/$id"
}
