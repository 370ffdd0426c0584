/*
 * Gson-mapped status code and message strings from the "status" and "message" JSON keys.
 */
package com.garlavan.dependency.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class MetaModel(
    @Expose
    @SerializedName("status")
    var status: Int,
    @SerializedName("message")
    @Expose
    var message: List<String>
)
