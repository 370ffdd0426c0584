/*
 * Groups channel search results decoded by Gson: allUsers inside a BaseListModel wrapper,
 * specialUsers as a plain list.
 */
package com.garlavan.dependency.data.model.channel

import com.google.gson.annotations.SerializedName
import com.garlavan.dependency.data.model.BaseListModel

data class ChannelSearchModel(
    @SerializedName("all_users")
    val allUsers: BaseListModel<ChannelModel>,
    @SerializedName("special_users")
    val specialUsers: List<ChannelModel>
)
