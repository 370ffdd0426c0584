/*
 * Lists the podcaster list kinds, where each value string and Gson name equal the constant's name.
 */
package com.garlavan.app.ui.channel

import com.google.gson.annotations.SerializedName

enum class PodcasterType(val value: String) {
    @SerializedName("NORMAL_TYPE") NORMAL_TYPE("NORMAL_TYPE"),
    @SerializedName("FOLLOWER_TYPE") FOLLOWER_TYPE("FOLLOWER_TYPE"),
    @SerializedName("FOLLOWING_TYPE") FOLLOWING_TYPE("FOLLOWING_TYPE")
}
