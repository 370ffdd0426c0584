package com.garlavan.dependency.data.model

import com.google.gson.annotations.SerializedName as c

enum class HomeType(val value: String) {
    @c("SLIDER")
    SLIDER("SLIDER"),
    @c("CHANNEL")
    CHANNEL("CHANNEL"),
    @c("TREND")
    TREND("TREND"),
    @c("ALBUM")
    ALBUM("ALBUM"),
    @c("PLAY_LIST")
    PLAY_LIST("PLAY_LIST"),
    @c("SUGGESTION")
    SUGGESTION("SUGGESTION")
}
