package com.garlavan.dependency.data.model

import com.google.gson.annotations.SerializedName as c

/**
 * E sets the message type per use; code is numeric, errorCode text.
 */
data class BaseErrorModel<E>(
    @c("code")
    val code: Int,
    @c("errorCode")
    val errorCode: String,
    @c("logRef")
    val logRef: Int,
    @c("message")
    val message: E
)
