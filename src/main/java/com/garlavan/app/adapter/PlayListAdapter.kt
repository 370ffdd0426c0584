/*
 * Lists playlists followed by one trailing add-playlist row, so positions 0 to size-1 are
 * playlists and position size is the button. Two view types keep them apart: 2 for playlist rows
 * and 1 for the button. Playlist rows show title, owner, track count and up to four covers loaded
 * through Coil. Their remove icon opens a confirm dialog whose delete button drops the row and
 * then passes the model to onLongClick. Playlists are added through addPlayList or addPlayLists,
 * and only the dialog removes them.
 */
package com.garlavan.app.adapter

import android.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import coil.imageLoader
import coil.request.ImageRequest
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.StringUtils
import com.garlavan.app.R
import com.garlavan.dependency.data.model.PlayListModel

/**
 * onLongClick is called only from the delete dialog's confirm button, after the row has already
 * been removed locally.
 */
class PlayListAdapter(
    private val onClick: (PlayListModel) -> Unit,
    private val onLongClick: (PlayListModel) -> Unit,
    private val onAddPlaylistClick: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This holds only real playlists; the button row is not stored here, so list indices match
     * adapter positions below playLists.size.
     */
    private val playLists: MutableList<PlayListModel> = mutableListOf()

    /** The same adapter under the argument names the playlists screen passes. */
    constructor(
        onItemClick: (PlayListModel) -> Unit,
        onDeleteItem: (PlayListModel) -> Unit,
        onAddPlayList: () -> Unit,
        @Suppress("UNUSED_PARAMETER") named: Boolean = true
    ) : this(onItemClick, onDeleteItem, onAddPlayList)

    // region methods
    fun addPlayList(playList: PlayListModel) {
        playLists.add(playList)
        // The new item takes the index the button row held, and the button moves down one. For
        // example, with 3 playlists the button is at 3; after the add, the new playlist is at 3
        // and the button is at 4.
        notifyItemInserted(playLists.size - 1)
    }

    /**
     * This counts only playlists; getItemCount never drops below 1 because of the button row.
     */
    fun isEmpty(): Boolean = playLists.isEmpty()

    fun addPlayLists(playListModel: List<PlayListModel>) {
        // start is taken before addAll, so the inserted range begins at the old size. For example,
        // 2 existing playlists plus 3 new ones gives the range 2..4; an empty input gives a count
        // of 0.
        val start = playLists.size
        playLists.addAll(playListModel)
        notifyItemRangeInserted(start, playListModel.size)
    }
    // endregion methods

    // region adapter methods
    // one extra row at the end holds the add-playlist button
    override fun getItemCount(): Int {
        // With no playlists this returns 1, which is the button alone.
        return playLists.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // For example, with 3 playlists, positions 0 to 2 get type 2 and position 3 gets type 1.
        return if (position == playLists.size) 1 else 2
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Any holder that is not a PlayListViewHolder is the add-playlist row.
        if (holder is PlayListViewHolder) bindPlayList(holder, position)
        else holder.itemView.setOnClickListener { onAddPlaylistClick() }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Type 2 builds a playlist row; any other type, including 1, builds the button row.
        return when (viewType) {
            2 ->
                PlayListViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.row_play_list, parent, false),
                    onClick
                )
            else ->
                AddPlayListViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.row_play_list_button, parent, false),
                    onAddPlaylistClick
                )
        }
    }

    private fun bindPlayList(holder: PlayListViewHolder, position: Int) {
        val playList = playLists[position]
        with(holder) {
            // The click handlers are set once in init and read this field when they fire, so they
            // act on the playlist bound most recently.
            this.playListModel = playList
            titleView.text = playList.title
            // A playlist without a user shows empty owner text.
            ownerView.text = playList.user?.fullname
            trackCountView.text = itemView.context.getString(R.string.track, playList.mediaCount)
            // Only the first four URLs are loaded; the rest are ignored. Slots without a URL (all
            // four for a null list) are reset, so a recycled row keeps no cover of its last
            // playlist.
            playList.coverUrls?.let { list ->
                list.forEachIndexed { index, url ->
                    when (index) {
                        0 -> loadCover(coverOneView, url)
                        1 -> loadCover(coverTwoView, url)
                        2 -> loadCover(coverThreeView, url)
                        3 -> loadCover(coverFourView, url)
                    }
                }
            }
            // For example, two URLs reset covers three and four, while six URLs reset none.
            listOf(coverOneView, coverTwoView, coverThreeView, coverFourView)
                .drop(playList.coverUrls?.size ?: 0).forEach { loadCover(it, null) }
        }
    }

    /**
     * The request is queued on the context's Coil image loader and targets the view directly. The
     * album placeholder is used both while the image loads and when it fails.
     */
    private fun loadCover(view: ImageView, url: String?) =
        view.context.imageLoader.enqueue(ImageRequest.Builder(view.context).apply {
            data(url)
            target(view)
            // This asks Coil not to use hardware bitmaps for these covers.
            allowHardware(false)
            placeholder(R.drawable.img_placeholder_album)
            error(R.drawable.img_placeholder_album)
        }.build())
    // endregion adapter methods

    private fun removeItem(position: Int) {
        playLists.removeAt(position)
        notifyItemRemoved(position)
        notifyDataSetChanged()
    }

    private fun showDeleteDialog(
        playList: PlayListModel,
        position: Int
    ) {
        // The dialog is attached to the current top activity, not the row's context.
        AlertDialog.Builder(ActivityUtils.getTopActivity())
            .setMessage(StringUtils.getString(R.string.delete_title, playList.title))
            .setPositiveButton(R.string.delete) { _, _ ->
                removeItem(position)
                // The caller is told only after the local list has already dropped the row.
                onLongClick(playList)
            }
            .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    // region view holder
    inner class AddPlayListViewHolder(
        itemView: View,
        onAddPlaylistClick: () -> Unit
    ) : RecyclerView.ViewHolder(itemView) {
        init {
            // The listener is attached once, when the holder is created.
            itemView.setOnClickListener { onAddPlaylistClick() }
        }
    }

    inner class PlayListViewHolder(
        itemView: View,
        onClick: (PlayListModel) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {

        // region views
        val coverOneView: ImageView
        val coverTwoView: ImageView
        val coverThreeView: ImageView
        val coverFourView: ImageView
        val titleView: TextView
        val ownerView: TextView
        val trackCountView: TextView
        // endregion views

        lateinit var playListModel: PlayListModel

        init {
            coverOneView = itemView.findViewById(R.id.iv_coverOne)
            coverTwoView = itemView.findViewById(R.id.iv_coverTwo)
            coverThreeView = itemView.findViewById(R.id.iv_coverThree)
            coverFourView = itemView.findViewById(R.id.iv_coverFour)
            titleView = itemView.findViewById(R.id.tv_title)
            ownerView = itemView.findViewById(R.id.tv_owner)
            trackCountView = itemView.findViewById(R.id.tv_trackCount)
            // The model is read when the tap happens, not when the listener is set.
            itemView.setOnClickListener { onClick(playListModel) }
            itemView.findViewById<AppCompatImageView>(R.id.iv_remove)
                .setOnClickListener {
                    // adapterPosition is read at click time, and that position stays fixed for the dialog's
                    // delete action.
                    showDeleteDialog(playListModel, adapterPosition)
                }
        }

    }
    // endregion view holder
}
