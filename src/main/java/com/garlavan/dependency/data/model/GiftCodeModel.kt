/*
 * Gift code reply that Gson reads from JSON, with numeric codes, a message and nested
 * PaymentPackageModel entries from package_list.
 */
package com.garlavan.dependency.data.model

import com.google.gson.annotations.SerializedName

data class GiftCodeModel(
    @SerializedName("code")
    val code: Int,
    @SerializedName("gift_code")
    val giftCode: Int,
    @SerializedName("message")
    val message: String,
    @SerializedName("package_list")
    val packageList: List<PaymentPackageModel>
)
