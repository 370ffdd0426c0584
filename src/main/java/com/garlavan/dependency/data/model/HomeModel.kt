package com.garlavan.dependency.data.model

import com.google.gson.annotations.SerializedName as c

/**
 * The home response is one homepage list of HomePageModel sections.
 */
data class HomeModel(
    @c("homepage")
    val homepage: List<HomePageModel>
)
