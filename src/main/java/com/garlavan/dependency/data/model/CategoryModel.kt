/*
 * Groups categories into podcast, music and audio_book lists, each parsed by Gson into
 * CategoryDataModel items.
 */
package com.garlavan.dependency.data.model

import com.google.gson.annotations.SerializedName

data class CategoryModel (
    @SerializedName("podcast")
    val podcast: List<CategoryDataModel>,
    @SerializedName("music")
    val music: List<CategoryDataModel>,
    @SerializedName("audio_book")
    val audioBook: List<CategoryDataModel>
)
