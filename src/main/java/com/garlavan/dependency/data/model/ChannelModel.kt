package com.garlavan.dependency.data.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName as c
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ChannelModel(
    @c("cover_url")
    val coverUrl: String,
    @c("channel_url")
    val channelUrl: String,
    @c("id")
    val id: Long,
    @c("slug")
    val slug: String,
    @c("title")
    val title: String?
): Parcelable
