/*
 * Playlist read from JSON and passed between screens as a Parcelable. Rows show up to four
 * coverUrls, and the list or the user may be absent.
 */
package com.garlavan.dependency.data.model

import android.os.Parcelable
import com.garlavan.dependency.data.model.user.UserModel
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class PlayListModel(
    @SerializedName("id")
    val id: Long,
    @SerializedName("title")
    val title: String,
    @SerializedName("media_count")
    val mediaCount: Int,
    @SerializedName("has_access")
    val hasAccess: Boolean,
    @SerializedName("cover_urls")
    val coverUrls: List<String>?,
    @SerializedName("user")
    val user: UserModel?
) : Parcelable
