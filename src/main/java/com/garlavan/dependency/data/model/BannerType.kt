/*
 * Lists the banner kinds. Gson matches the JSON text through @SerializedName, and value repeats
 * that same text.
 */
package com.garlavan.dependency.data.model

import com.google.gson.annotations.SerializedName

enum class BannerType(val value: String) {
    @SerializedName("CHANNEL")
    CHANNEL("CHANNEL"),
    @SerializedName("ALBUM")
    ALBUM("ALBUM"),
    @SerializedName("URL")
    URL("URL")
}
