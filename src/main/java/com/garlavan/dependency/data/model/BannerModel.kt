package com.garlavan.dependency.data.model

import com.google.gson.annotations.SerializedName as c

/**
 * type is always one of the three BannerType constants.
 */
data class BannerModel (
    @c("image")
    val image: String,
    @c("data")
    val data: String,
    @c("type")
    val type: BannerType
)
