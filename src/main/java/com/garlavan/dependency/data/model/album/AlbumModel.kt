/*
 * Album read by Gson and used by the album list and the home album rows. Only channel and content
 * are declared nullable.
 */
package com.garlavan.dependency.data.model.album

import com.garlavan.dependency.data.model.ChannelModel
import com.google.gson.annotations.SerializedName

data class AlbumModel(
    @SerializedName("id")
    val id: Long,
    @SerializedName("title")
    val title: String,
    @SerializedName("cover_url")
    val coverUrl: String,
    @SerializedName("duration_detail")
    val durationDetail: String,
    @SerializedName("channel")
    val channel: ChannelModel?,
    @SerializedName("is_vip")
    val isVip: Boolean,
    @SerializedName("content")
    val content: String?,
    @SerializedName("url")
    val albumUrl: String
)
