package com.garlavan.dependency.data.model

import com.google.gson.annotations.SerializedName as c

/**
 * amount, total and vat are strings, so parse them before any arithmetic.
 */
data class InvoiceModel(
    @c("amount")
    val amount: String,
    @c("id")
    val id: Int,
    @c("package_id")
    val packageId: Int,
    @c("paid")
    val paid: Boolean,
    @c("total")
    val total: String,
    @c("vat")
    val vat: String,
    @c("package_key")
    val package_key: String?
)
