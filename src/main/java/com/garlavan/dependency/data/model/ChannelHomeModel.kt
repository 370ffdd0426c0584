/*
 * Channel entry that Gson fills from JSON, each property read from the key named in its
 * annotation.
 */
package com.garlavan.dependency.data.model

import com.google.gson.annotations.SerializedName

data class ChannelHomeModel(
    @SerializedName("cover_url")
    val coverUrl: String,
    @SerializedName("id")
    val id: Int,
    @SerializedName("slug")
    val slug: String,
    @SerializedName("title")
    val title: String
)
