/*
 * User profile read from JSON and passed between screens as a Parcelable. Every text field may be
 * null. isPremium is the value refreshPremiumStatus copies into the premium flag.
 */
package com.garlavan.dependency.data.model.user

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class UserModel(
    @SerializedName("fullname")
    val fullname: String?,
    @SerializedName("username")
    val username: String?,
    @SerializedName("avatar")
    val avatar: String?,
    @SerializedName("bio")
    val bio: String?,
    @SerializedName("mobile_number")
    val mobileNumber: String?,
    @SerializedName("gender")
    val gender: String?,
    @SerializedName("is_premium")
    val isPremium: Boolean,
    @SerializedName("following_count")
    val followingCount: Long,
    @SerializedName("expire_at")
    val expireAt: String?
) : Parcelable
