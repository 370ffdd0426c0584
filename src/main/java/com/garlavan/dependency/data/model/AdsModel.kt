/*
 * Gson data classes for an ads response: a user ad plus list and full-view ads, each carrying an
 * image, an action type and a redirect value.
 */
package com.garlavan.dependency.data.model

import com.google.gson.annotations.SerializedName

data class AdsModel(
    @SerializedName("user")
    val user: AdsDataModel?,
    @SerializedName("advertise")
    val advertise: Advertise?,
) {
    data class Advertise(
        @SerializedName("list_view")
        val listView: List<AdsDataModel>?,
        @SerializedName("full_view")
        val fullView: AdsDataModel?,
    )

    data class AdsDataModel(
        @SerializedName("image")
        val image: String?,
        @SerializedName("action")
        val action: AdsType?,
        @SerializedName("redirect")
        val redirect: String?,
    )

    /**
     * SerializedName maps the JSON strings to the constants; Gson leaves action null for a string
     * that matches none of them.
     */
    enum class AdsType(val value: String) {
        @SerializedName("ALBUM")
        ALBUM("ALBUM"),

        @SerializedName("CHANNEL")
        CHANNEL("CHANNEL"),

        @SerializedName("URL")
        URL("URL"),

        @SerializedName("PAYMENT")
        PAYMENT("PAYMENT"),
    }
}
