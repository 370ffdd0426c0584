/*
 * One homepage section whose type names the kind of items, while data stays as raw JsonElement
 * items that Gson does not map to a concrete class.
 */
package com.garlavan.dependency.data.model

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

data class HomePageModel(
    @SerializedName("sort_direction")
    val sortDirection: String?,
    @SerializedName("scope")
    val scope: String?,
    @SerializedName("title")
    val title: String?,
    @SerializedName("type")
    val type: HomeType?,
    @SerializedName("data")
    val data: List<JsonElement>
)
