/*
 * Section kinds that a homepage type string can name; Gson maps a string with no matching constant
 * to null, which HomePageModel.type allows.
 */
package com.garlavan.dependency.data.model

import com.google.gson.annotations.SerializedName

enum class HomeType(val value: String) {
    /**
     * Gson matches these annotation names, and value repeats the same text for plain String use.
     */
    @SerializedName("SLIDER")
    SLIDER("SLIDER"),
    @SerializedName("CHANNEL")
    CHANNEL("CHANNEL"),
    @SerializedName("TREND")
    TREND("TREND"),
    @SerializedName("ALBUM")
    ALBUM("ALBUM"),
    @SerializedName("PLAY_LIST")
    PLAY_LIST("PLAY_LIST"),
    @SerializedName("SUGGESTION")
    SUGGESTION("SUGGESTION")
}
