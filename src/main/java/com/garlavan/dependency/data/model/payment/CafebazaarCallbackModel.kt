/*
 * Gson maps the JSON "message" field onto this model's message property.
 */
package com.garlavan.dependency.data.model.payment

import com.google.gson.annotations.SerializedName

data class CafebazaarCallbackModel(
    @SerializedName("message")
    val message: String
)
