/*
 * Carries one banner's image, data string and BannerType, each filled by Gson from its JSON key.
 */
package com.garlavan.dependency.data.model

import com.google.gson.annotations.SerializedName

data class BannerModel (
    @SerializedName("image")
    val image: String,
    @SerializedName("data")
    val data: String,
    @SerializedName("type")
    val type: BannerType
)
