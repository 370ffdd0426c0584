package com.garlavan.dependency.data.model

import com.google.gson.annotations.SerializedName as c

/**
 * One list per kind: podcast, music and audio book.
 */
data class CategoryModel (
    @c("podcast")
    val podcast: List<CategoryDataModel>,
    @c("music")
    val music: List<CategoryDataModel>,
    @c("audio_book")
    val audioBook: List<CategoryDataModel>
)
