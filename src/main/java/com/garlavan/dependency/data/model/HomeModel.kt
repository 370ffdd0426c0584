/*
 * Top-level JSON wrapper whose homepage array Gson parses into HomePageModel sections.
 */
package com.garlavan.dependency.data.model

import com.google.gson.annotations.SerializedName

data class HomeModel(
    @SerializedName("homepage")
    val homepage: List<HomePageModel>
)
