package com.garlavan.dependency.data.model

import com.google.gson.annotations.SerializedName as c

/**
 * created_at and updated_at stay raw strings; parse them before comparing times.
 */
data class LikeModel(
    @c("album_id")
    val albumId: Int,
    @c("created_at")
    val createdAt: String,
    @c("id")
    val id: Int,
    @c("media_id")
    val mediaId: Int,
    @c("type")
    val type: String,
    @c("updated_at")
    val updatedAt: String,
    @c("user_id")
    val userId: Int
)
