/*
 * Describes one channel decoded by Gson from JSON, with each property mapped to the key named in
 * its SerializedName annotation; ChannelSearchModel holds these objects.
 */
package com.garlavan.dependency.data.model.channel

import com.google.gson.annotations.SerializedName

/**
 * isFollowed is the only var, so follow state can change in place; because it is part of the
 * generated equals and hashCode, changing it alters equality and the hash.
 */
data class ChannelModel(
    @SerializedName("bio")
    val bio: String,
    @SerializedName("cover_url")
    val coverUrl: String,
    @SerializedName("channel_url")
    val channelUrl: String,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("followers_count")
    val followersCount: Long,
    @SerializedName("id")
    val id: Long,
    @SerializedName("is_followed")
     var isFollowed: Boolean,
    @SerializedName("itunes_category")
    val itunesCategory: String,
    @SerializedName("album_count")
    val albumCount: Long,
    @SerializedName("owner_id")
    val ownerId: Int,
    @SerializedName("slug")
    val slug: String,
    @SerializedName("social_instagram")
    val socialInstagram: String,
    @SerializedName("social_telegram")
    val socialTelegram: String,
    @SerializedName("social_twitter")
    val socialTwitter: String,
    @SerializedName("social_website")
    val socialWebsite: String,
    @SerializedName("source")
    val source: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("type")
    val type: String
)
