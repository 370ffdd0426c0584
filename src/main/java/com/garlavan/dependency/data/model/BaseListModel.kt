/*
 * Models one page of a paginated list response. data holds the page's items, and the other fields
 * give the page numbers, item range, page size, total and the links to neighbouring pages.
 */
package com.garlavan.dependency.data.model

import com.google.gson.annotations.SerializedName

/**
 * T is the item type, so one class serves any list. prevPageUrl is typed Any, so callers must cast
 * it before using it as text.
 */
data class BaseListModel<T>(
    @SerializedName("data")
    val data: List<T>,
    @SerializedName("current_page")
    val currentPage: Int,
    @SerializedName("first_page_url")
    val firstPageUrl: String,
    @SerializedName("from")
    val from: Int,
    @SerializedName("last_page")
    val lastPage: Int,
    @SerializedName("last_page_url")
    val lastPageUrl: String,
    @SerializedName("next_page_url")
    val nextPageUrl: String,
    @SerializedName("path")
    val path: String,
    @SerializedName("per_page")
    val perPage: Int,
    @SerializedName("prev_page_url")
    val prevPageUrl: Any,
    @SerializedName("to")
    val to: Int,
    @SerializedName("total")
    val total: Int
)
