package com.garlavan.dependency.data.model

import com.google.gson.JsonElement as l_2
import com.google.gson.annotations.SerializedName as c

/**
 * All fields except data are nullable, so check each before use.
 */
data class HomePageModel(
    @c("sort_direction")
    val sortDirection: String?,
    @c("scope")
    val scope: String?,
    @c("title")
    val title: String?,
    @c("type")
    val type: HomeType?,
    @c("data")
    val data: List<l_2>
)
