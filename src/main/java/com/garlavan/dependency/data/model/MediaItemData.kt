/*
 * Represents one playable entry for a RecyclerView list and supplies a DiffUtil callback that
 * matches entries by mediaId and reports a playbackRes change as a partial-update payload.
 */
package com.garlavan.dependency.data.model

import android.net.Uri
import androidx.recyclerview.widget.DiffUtil
import com.google.gson.annotations.SerializedName

data class MediaItemData(
        @SerializedName("mediaId")
        val mediaId: String,
        @SerializedName("trackTitle")
        val trackTitle: String?,
        @SerializedName("albumCover")
        val albumCover: Uri?,
        @SerializedName("playbackRes")
        var playbackRes: Int,
        val isPlayable: Boolean
) {
    companion object {

        /**
         * Payload that getChangePayload returns when playbackRes changes, so a binder can refresh
         * only the playback state instead of the whole row.
         */
        const val PLAYBACK_RES_CHANGED = 1

        val diffCallback: DiffUtil.ItemCallback<MediaItemData> = object :
                DiffUtil.ItemCallback<MediaItemData>() {
            override fun areItemsTheSame(
                    oldItem: MediaItemData, newItem: MediaItemData
            ): Boolean {
                // Identity rests on mediaId alone.
                return oldItem.mediaId == newItem.mediaId
            }

            override fun areContentsTheSame(
                    oldItem: MediaItemData,
                    newItem: MediaItemData
            ): Boolean {
                // Only mediaId and playbackRes count, so an edit to trackTitle, albumCover or
                // isPlayable alone is reported as no change.
                return (oldItem.mediaId == newItem.mediaId) && (oldItem.playbackRes == newItem.playbackRes)
            }

            /**
             * Return the change that has happened between the old item
             * and new item.
             * @return If there has been a change, return [PLAYBACK_RES_CHANGED], otherwise return null.
             */
            override fun getChangePayload(oldItem: MediaItemData, newItem: MediaItemData): Any? {
                // DiffUtil calls this only after the ids match and the contents differ, so
                // playbackRes differs here; for example, old 0 and new 1 give
                // PLAYBACK_RES_CHANGED.
                return if (oldItem.playbackRes != newItem.playbackRes) {
                    PLAYBACK_RES_CHANGED
                } else null
            }
        }
    }
}
