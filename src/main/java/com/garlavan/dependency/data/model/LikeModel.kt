/*
 * Like record Gson reads from JSON, with user, album and media ids, a type string, and created and
 * updated times kept as unparsed strings.
 */
package com.garlavan.dependency.data.model

import com.google.gson.annotations.SerializedName

data class LikeModel(
    @SerializedName("album_id")
    val albumId: Int,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("id")
    val id: Int,
    @SerializedName("media_id")
    val mediaId: Int,
    @SerializedName("type")
    val type: String,
    @SerializedName("updated_at")
    val updatedAt: String,
    @SerializedName("user_id")
    val userId: Int
)
