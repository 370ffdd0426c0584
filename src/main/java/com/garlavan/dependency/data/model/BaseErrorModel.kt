/*
 * Shapes an error response from JSON. The message type E is generic, so callers choose what
 * message shape to parse.
 */
package com.garlavan.dependency.data.model

import com.google.gson.annotations.SerializedName

data class BaseErrorModel<E>(
    @SerializedName("code")
    val code: Int,
    @SerializedName("errorCode")
    val errorCode: String,
    @SerializedName("logRef")
    val logRef: Int,
    @SerializedName("message")
    val message: E
)
