/*
 * Wraps the transaction id that JSON returns under result.transaction_id.
 */
package com.garlavan.dependency.data.model.vas

import com.google.gson.annotations.SerializedName

data class VasModel(
    @SerializedName("result")
    val result: Result
) {
    data class Result(
        @SerializedName("transaction_id")
        val transactionId: Long
    )
}
