/*
 * Shows a list of playlists in a RecyclerView, followed by one trailing row for adding a playlist.
 * The list is kept in playLists, and the adapter reports one more item than it holds. The position
 * equal to the list size gets the add-button type, so the add row is always last, even when the
 * list is empty. onCreateViewHolder inflates a layout for each type and hands each holder its
 * callback, and onBindViewHolder fills in the title, the track count and up to four cover images.
 */
package com.garlavan.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlavan.app.R
import com.garlavan.app.ViewIds
import com.garlavan.dependency.data.model.PlayListModel
import com.garlavan.dependency.utils.GlideWith
import app.media.applyAlbumPlaceholderOptions
import com.bumptech.glide.request.RequestOptions

class PlayListAddAdapter(
    private val onClick: (PlayListModel) -> Unit,
    private val onAddPlaylistClick: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View-type codes returned by getItemViewType. onCreateViewHolder tests only for playListType,
     * so any other value builds the add row.
     */
    private val addButtonType = 1
    private val playListType = 2

    /**
     * Backing list for every playlist row. Its indices match adapter positions, and the add row
     * sits one past its end.
     */
    private val playLists = arrayListOf<PlayListModel>()

    /** The same adapter under the argument names the playlist picker passes. */
    constructor(
        clickListener: (PlayListModel) -> Unit,
        onAddPlaylistClicked: () -> Unit,
        @Suppress("UNUSED_PARAMETER") named: Boolean = true
    ) : this(clickListener, onAddPlaylistClicked)

    /**
     * Alias for addPlayList under another name.
     */
    fun add(playList: PlayListModel) = addPlayList(playList)

    /**
     * Alias for setPlayLists under another name.
     */
    fun setItems(playListModel: List<PlayListModel>) = setPlayLists(playListModel)

    /**
     * The click listener reads playListModel when the tap happens, not when the listener is set.
     * It therefore reports whichever playlist was bound last. A tap before the first bind would
     * hit an uninitialized lateinit.
     */
    class PlayListHolder(itemView: View, onClick: (PlayListModel) -> Unit) : RecyclerView.ViewHolder(itemView) {
        lateinit var playListModel: PlayListModel

        val ivCoverOne: ImageView = itemView.findViewById(ViewIds.iv_coverOne)
        val ivCoverTwo: ImageView = itemView.findViewById(ViewIds.iv_coverTwo)
        val ivCoverThree: ImageView = itemView.findViewById(ViewIds.iv_coverThree)
        val ivCoverFour: ImageView = itemView.findViewById(ViewIds.iv_coverFour)

        val tvTitle: TextView = itemView.findViewById(ViewIds.tv_title)
        val tvTrackCount: TextView = itemView.findViewById(ViewIds.tv_trackCount)

        init {
            // The action button is made non-clickable so it does not consume taps, which lets them
            // fall through to the row's own listener.
            itemView.findViewById<Button>(ViewIds.iv_action).isClickable = false
            itemView.setOnClickListener {
                onClick(playListModel)
            }
        }
    }

    class AddButtonHolder(itemView: View, onAddPlaylistClick: () -> Unit) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener { onAddPlaylistClick() }
        }
    }

    /**
     * The extra one is the add row. For example, with 3 playlists the count is 4: positions 0 to 2
     * are playlists and position 3 is the add row. An empty list still gives 1.
     */
    override fun getItemCount() = playLists.size + 1

    override fun getItemViewType(position: Int): Int {
        return if (position == playLists.size)
            addButtonType
        else
            playListType
    }

    /**
     * Replaces the whole list and redraws every row.
     */
    fun setPlayLists(playListModel: List<PlayListModel>) {
        playLists.clear()
        notifyDataSetChanged()
        playLists.addAll(playListModel)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (holder is PlayListHolder) {
            // The index is always in range here, because the only position at or beyond
            // playLists.size is the add row, which binds an AddButtonHolder.
            val playList = playLists[position]
            holder.playListModel = playList

            holder.tvTitle.text = playList.title
            holder.tvTrackCount.text = holder.itemView.context.getString(R.string.track, playList.mediaCount)
            // Only the first four URLs fill the four cover slots, and extra URLs are ignored. Slots
            // without a URL (all four for a null list) are reset below, so a recycled row keeps no
            // cover of its last playlist.
            playList.coverUrls?.let {
                for ((index, coverUrl) in it.withIndex()) {
                    when (index) {
                        0 -> {
                            GlideWith.withView(holder.ivCoverOne).applyDefaultRequestOptions(
                                RequestOptions().applyAlbumPlaceholderOptions(holder.ivCoverOne.context)
                            ).loadString(coverUrl).into(holder.ivCoverOne)
                        }
                        1 -> {
                            GlideWith.withView(holder.ivCoverTwo).applyDefaultRequestOptions(
                                RequestOptions().applyAlbumPlaceholderOptions(holder.ivCoverTwo.context)
                            ).loadString(coverUrl).into(holder.ivCoverTwo)
                        }
                        2 -> {
                            GlideWith.withView(holder.ivCoverThree).applyDefaultRequestOptions(
                                RequestOptions().applyAlbumPlaceholderOptions(holder.ivCoverThree.context)
                            ).loadString(coverUrl).into(holder.ivCoverThree)
                        }
                        3 -> {
                            GlideWith.withView(holder.ivCoverFour).applyDefaultRequestOptions(
                                RequestOptions().applyAlbumPlaceholderOptions(holder.ivCoverFour.context)
                            ).loadString(coverUrl).into(holder.ivCoverFour)
                        }
                    }
                }
            }
            // The slots after the last URL are loaded with a null string under the placeholder
            // options. For example, with 2 URLs, drop(2) resets slots three and four. With 5 URLs,
            // nothing is dropped and no slot is reset.
            listOf(holder.ivCoverOne, holder.ivCoverTwo, holder.ivCoverThree, holder.ivCoverFour)
                .drop(playList.coverUrls?.size ?: 0).forEach { cover ->
                    GlideWith.withView(cover).applyDefaultRequestOptions(
                        RequestOptions().applyAlbumPlaceholderOptions(cover.context)
                    ).loadString(null).into(cover)
                }

        } else {
            // Sets again the same callback that AddButtonHolder already attached in its init
            // block.
            holder.itemView.setOnClickListener {
                onAddPlaylistClick()
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == playListType) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.row_play_list_add, parent, false)
            PlayListHolder(view, onClick)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.row_play_list_add_button, parent, false)
            AddButtonHolder(view, onAddPlaylistClick)
        }
    }

    /**
     * Notifies only the new last playlist index, so the add row shifts down by one. For example,
     * with 2 playlists the new item goes in at index 2 and the add row moves from 2 to 3.
     */
    fun addPlayList(playList: PlayListModel) {
        playLists.add(playList)
        notifyItemInserted(playLists.size - 1)
    }

}
