/*
 * Channel record that Gson fills from JSON and that can also be passed between Android components
 * as a Parcelable.
 */
package com.garlavan.dependency.data.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the parcel write and read code from the constructor properties; only title
 * may be null.
 */
@Parcelize
data class ChannelModel(
    @SerializedName("cover_url")
    val coverUrl: String,
    @SerializedName("channel_url")
    val channelUrl: String,
    @SerializedName("id")
    val id: Long,
    @SerializedName("slug")
    val slug: String,
    @SerializedName("title")
    val title: String?
): Parcelable
