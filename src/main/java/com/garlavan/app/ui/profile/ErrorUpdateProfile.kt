/*
 * Gson model for validation messages per field, where each list is null when its key is absent.
 */
package com.garlavan.app.ui.profile

import com.google.gson.annotations.SerializedName

data class ErrorUpdateProfile(
    @SerializedName("username") val username: List<String>?,
    @SerializedName("mobile_number") val mobileNumber: List<String>?
)
