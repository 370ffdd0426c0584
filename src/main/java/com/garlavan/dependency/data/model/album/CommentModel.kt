/*
 * Carries one comment decoded by Gson, each property read from its SerializedName JSON key.
 */
package com.garlavan.dependency.data.model.album

import com.google.gson.annotations.SerializedName
import com.garlavan.dependency.data.model.user.UserModel

/**
 * Only user is nullable; userId is a plain Int.
 */
data class CommentModel(
    @SerializedName("content")
    val content: String,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("id")
    val id: Int,
    @SerializedName("user")
    val user: UserModel?,
    @SerializedName("user_id")
    val userId: Int
)
