package com.garlavan.dependency.data.model

import com.google.gson.l_2
import com.google.gson.u.c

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
