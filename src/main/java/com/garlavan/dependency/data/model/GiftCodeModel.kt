package com.garlavan.dependency.data.model

import com.google.gson.annotations.SerializedName as c

/**
 * giftCode is an Int, so any leading zeros of a code are lost.
 */
data class GiftCodeModel(
    @c("code")
    val code: Int,
    @c("gift_code")
    val giftCode: Int,
    @c("message")
    val message: String,
    @c("package_list")
    val packageList: List<PaymentPackageModel>
)
