/*
 * Token pair from the refresh call, which AuthInterceptor stores.
 */
package com.garlavan.dependency.data.model

import com.google.gson.annotations.SerializedName

data class TokenModel(
    @SerializedName("access_token")
    val accessToken: String,
    @SerializedName("refresh_token")
    val refreshToken: String
)
