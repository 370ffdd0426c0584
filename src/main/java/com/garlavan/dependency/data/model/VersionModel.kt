/*
 * Version numbers and description read from the force_version, regular_version and description
 * JSON fields.
 */
package com.garlavan.dependency.data.model

import com.google.gson.annotations.SerializedName

data class VersionModel(
    @SerializedName("force_version")
    val forceVersion: Int,
    @SerializedName("regular_version")
    val regularVersion: Int,
    @SerializedName("description")
    val description: String
)
