/*
 * Payment package as parsed by Gson, with a title, a description, a price with a nullable
 * oldPrice, and a discount.
 */
package com.garlavan.dependency.data.model

import com.google.gson.annotations.SerializedName

/**
 * isSelected has no SerializedName and defaults to false.
 */
data class PaymentPackageModel(
    @SerializedName("description")
    val description: String,
    @SerializedName("discount")
    val discount: Int,
    @SerializedName("id")
    val id: Int,
    @SerializedName("price")
    val price: Long,
    @SerializedName("old_price")
    val oldPrice: Long?,
    @SerializedName("title")
    val title: String,
    var isSelected: Boolean = false
)
