/*
 * Wraps the single is_exist flag that Gson reads from a JSON reply.
 */
package com.garlavan.dependency.data.model

import com.google.gson.annotations.SerializedName

data class CheckUserExistModel(
    @SerializedName("is_exist")
    val isExist: Boolean
)
