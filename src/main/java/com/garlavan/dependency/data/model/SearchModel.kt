/*
 * Gson data class holding the album and channel lists of a search result, each wrapped in
 * BaseListModel.
 */
package com.garlavan.dependency.data.model

import com.google.gson.annotations.SerializedName
import com.garlavan.dependency.data.model.album.AlbumModel
import com.garlavan.dependency.data.model.channel.ChannelModel

data class SearchModel(
    @SerializedName("albums")
    val albums: BaseListModel<AlbumModel>,
    @SerializedName("channels")
    val channels: BaseListModel<ChannelModel>
)
