package com.garlavan.dependency.data.model

import com.google.gson.annotations.SerializedName as c

/**
 * id is an Int here but a Long in ChannelModel, so convert between them.
 */
data class ChannelHomeModel(
    @c("cover_url")
    val coverUrl: String,
    @c("id")
    val id: Int,
    @c("slug")
    val slug: String,
    @c("title")
    val title: String
)
