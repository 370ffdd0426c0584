package com.garlavan.dependency.data.model

import android.graphics.Bitmap
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize writes every constructor property, including the Bitmap cover, when this model goes
 * into a Bundle or Intent; albumCover is transient, so Gson leaves it out of the JSON.
 */
@Parcelize
data class MediaModel(
        @SerializedName("album")
        val album: Album,
        @Transient
        var albumCover: Bitmap?,
        @SerializedName("album_id")
        val albumId: Int,
        @SerializedName("duration")
        var duration: Long,
        @SerializedName("duration_detail")
        val durationDetail: String,
        @SerializedName("id")
        val id: Int,
        @SerializedName("like_cnt")
        val likeCnt: Long,
        @SerializedName("price")
        val price: Long,
        @SerializedName("has_access")
        val hasAccess: Boolean,
        @SerializedName("visit_count")
        val visitCount: Long,
        @SerializedName("title")
        val title: String,
        @SerializedName("url")
        var url: String?,
        @SerializedName("channel")
        val channel: ChannelModel?,
        @SerializedName("user_id")
        val userId: Int,
        @SerializedName("is_liked")
        val isLike: Boolean,
        @SerializedName("playbackRes")
        var playbackRes: Int

) : Parcelable
