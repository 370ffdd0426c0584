/*
 * Invoice record read from JSON, where amount, total and vat arrive as strings rather than numbers
 * and package_key may be absent.
 */
package com.garlavan.dependency.data.model

import com.google.gson.annotations.SerializedName

data class InvoiceModel(
    @SerializedName("amount")
    val amount: String,
    @SerializedName("id")
    val id: Int,
    @SerializedName("package_id")
    val packageId: Int,
    @SerializedName("paid")
    val paid: Boolean,
    @SerializedName("total")
    val total: String,
    @SerializedName("vat")
    val vat: String,
    @SerializedName("package_key")
    val package_key: String?
)
