package com.garlavan.dependency.data.model

import com.google.gson.annotations.SerializedName as c

/**
 * Page wrapper. prevPageUrl is typed Any, unlike the other page URLs, so callers must check its
 * type.
 */
data class BaseListModel<T>(
    @c("data")
    val data: List<T>,
    @c("current_page")
    val currentPage: Int,
    @c("first_page_url")
    val firstPageUrl: String,
    @c("from")
    val from: Int,
    @c("last_page")
    val lastPage: Int,
    @c("last_page_url")
    val lastPageUrl: String,
    @c("next_page_url")
    val nextPageUrl: String,
    @c("path")
    val path: String,
    @c("per_page")
    val perPage: Int,
    @c("prev_page_url")
    val prevPageUrl: Any,
    @c("to")
    val to: Int,
    @c("total")
    val total: Int
)
