package com.garlavan.dependency.data.model

import com.google.gson.annotations.SerializedName as c

/**
 * Each value repeats its constant's name, so value equals name.
 */
enum class BannerType(val value: String) {
    @c("CHANNEL")
    CHANNEL("CHANNEL"),
    @c("ALBUM")
    ALBUM("ALBUM"),
    @c("URL")
    URL("URL")
}
