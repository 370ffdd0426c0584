package com.garlavan.dependency.data.model

import com.google.gson.annotations.SerializedName as c

/**
 * A single is_exist flag is read into the non-null isExist.
 */
data class CheckUserExistModel(
    @c("is_exist")
    val isExist: Boolean
)
