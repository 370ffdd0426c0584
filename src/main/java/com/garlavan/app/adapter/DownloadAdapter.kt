/*
 * Lists file downloads in a RecyclerView, pairing each download with the media record stored as
 * JSON in its "model" header. Rows are keyed by download id: addDownloads merges a batch and
 * redraws, and updateDownload replaces or drops one row as status reports arrive. Each row shows
 * title, duration, channel, a price badge, the cover and a progress bar, plus an action icon
 * chosen by status. Tapping a row routes to one of the constructor callbacks by the current
 * status, and the remove icon asks for confirmation before calling onRemoveDownload.
 */
package com.garlavan.app.adapter

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.media.applyAlbumPlaceholderOptions
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.garlavan.app.R
import com.garlavan.app.ViewIds
import com.garlavan.dependency.data.model.MediaModel
import com.garlavan.dependency.utils.GlideWith
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Status

/**
 * The callbacks do the actual work; this adapter only chooses which one a tap or a confirmation
 * triggers.
 */
class DownloadAdapter(
    private val onClick: (DownloadItem) -> Unit,
    private val onPauseDownload: (DownloadItem) -> Unit,
    private val onResumeDownload: (DownloadItem) -> Unit,
    private val onRemoveDownload: (DownloadItem) -> Unit,
    private val onRetryDownload: (DownloadItem) -> Unit
) : RecyclerView.Adapter<DownloadAdapter.DownloadViewHolder>() {
    class DownloadViewHolder internal constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        internal val progressBar = itemView.findViewById<ProgressBar>(ViewIds.pb_loading)
        internal val actionIcon = itemView.findViewById<AppCompatImageView>(ViewIds.iv_action)
        internal val coverImage = itemView.findViewById<AppCompatImageView>(ViewIds.iv_cover)
        internal val vipIcon = itemView.findViewById<AppCompatImageView>(ViewIds.iv_vip)
        internal val removeIcon = itemView.findViewById<AppCompatImageView>(ViewIds.iv_remove)
        internal val titleView = itemView.findViewById<TextView>(ViewIds.tv_trackName)
        internal val podcasterView = itemView.findViewById<TextView>(ViewIds.tv_podcaster)
        internal val timeView = itemView.findViewById<TextView>(ViewIds.tv_time)
    }

    /**
     * Pairs a download with the MediaModel parsed from its "model" entry. etaInMilliSeconds and
     * downloadedBytesPerSecond are filled only by updateDownload.
     */
    class DownloadItem {
        /**
         * Copied from Download.id and used as the only key for lookups, equality and hashing.
         */
        var downloadId = 0
        var etaInMilliSeconds: Long = 0
        var downloadedBytesPerSecond: Long = 0
        /**
         * Both lateinit fields are set in addDownload before the item is stored, and only
         * addDownload stores items, so binding finds them initialized.
         */
        lateinit var media: MediaModel
        lateinit var download: Download

        // Items are identified by their download id only
        override fun equals(other: Any?): Boolean {
            return (other === this) || ((other is DownloadItem) && (other.downloadId == downloadId))
        }

        override fun hashCode(): Int {
            return downloadId
        }
    }

    /**
     * Gives Gson the MediaModel type for parsing the header JSON.
     */
    class MediaTypeToken : TypeToken<MediaModel?>()

    private val downloads = ArrayList<DownloadItem>()
    /**
     * Accent marks every status that has an action icon except ADDED, which is tinted grey.
     */
    private val greyColor = ColorUtils.getColor(R.color.brown_grey)
    private val accentColor = ColorUtils.getColor(R.color.watermelon)

    /**
     * The callback runs only when the positive button is pressed; cancel just dismisses the
     * dialog.
     */
    private fun showDeleteConfirm(context: Context, item: DownloadItem) {
        AlertDialog.Builder(context).setMessage(
            context.getString(
                R.string.delete_title,
                item.media.title
            )
        ).setPositiveButton(R.string.delete) { _, _ ->
            onRemoveDownload(item)
        }.setNegativeButton(R.string.cancel, null).show()
    }

    private fun dispatchAction(item: DownloadItem) {
        // Each status maps to the action its icon suggests: completed opens, failed retries,
        // paused or added resumes, running or queued pauses; any other status only shows a short
        // toast.
        when (item.download.status) {
            Status.COMPLETED -> onClick(item)
            Status.FAILED -> onRetryDownload(item)
            Status.PAUSED -> onResumeDownload(item)
            Status.DOWNLOADING, Status.QUEUED -> onPauseDownload(item)
            Status.ADDED -> onResumeDownload(item)
            else -> ToastUtils.showShort("ELSE " + item.download.status)
        }
    }

    fun addDownload(download: Download) {
        var downloadItem: DownloadItem? = null
        // any stops at the first item with the same id and leaves it in downloadItem, so a known
        // id only gets its Download replaced and keeps its parsed media.
        val added = downloads.any {
            if (it.downloadId == download.id) {
                downloadItem = it
                return@any true
            } else {
                return@any false
            }
        }
        if (added.not()) {
            val newDownloadItem = DownloadItem()
            newDownloadItem.downloadId = download.id
            newDownloadItem.download = download
            // A missing or non-string header throws IllegalStateException, so no item is added for
            // that download.
            val mediaJson = download.headers["model"] as? String ?: error("Json Is Null")
            newDownloadItem.media = Gson().fromJson<MediaModel>(
                mediaJson, MediaTypeToken().type
            )
            downloads.add(newDownloadItem)
        } else {
            // addDownload itself notifies nothing; addDownloads redraws the whole list after the
            // batch.
            downloadItem!!.download = download
        }
    }

    fun addDownloads(download: List<Download>) {
        download.forEach { addDownload(it) }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: DownloadViewHolder, position: Int) {
        val downloadItem = downloads[position]
        val media = downloadItem.media
        val downloadState = downloadItem.download.status
        val context = holder.itemView.context
        holder.titleView.text = media.title
        holder.timeView.text = media.durationDetail
        holder.podcasterView.text = media.channel?.title
        // Any non-zero price shows the badge, negative values included.
        holder.vipIcon.visibility = if (media.price != 0L) {
            View.VISIBLE
        } else View.GONE
        GlideWith.withContext(context).applyDefaultRequestOptions(RequestOptions().applyAlbumPlaceholderOptions(context))
            .loadString(media.album.coverUrl).into(holder.coverImage)
        // -1 means the progress is not known yet
        val progress = downloadItem.download.progress
        holder.progressBar.progress = if (progress != -1) {
            progress
        } else 0

        // Only these five statuses set the icon; for any other, the recycled view keeps the icon
        // and tint from its previous bind.
        when (downloadState) {
            Status.COMPLETED -> {
                holder.actionIcon.setImageResource(R.drawable.ic_check)
                holder.actionIcon.setColorFilter(accentColor)
            }
            Status.FAILED -> {
                holder.actionIcon.setImageResource(R.drawable.ic_close)
                holder.actionIcon.setColorFilter(accentColor)
            }
            Status.PAUSED -> {
                holder.actionIcon.setImageResource(R.drawable.ic_play)
                holder.actionIcon.setColorFilter(accentColor)
            }
            Status.DOWNLOADING, Status.QUEUED -> {
                holder.actionIcon.setImageResource(R.drawable.ic_pause)
                holder.actionIcon.setColorFilter(accentColor)
            }
            Status.ADDED -> {
                holder.actionIcon.setImageResource(R.drawable.ic_download_action)
                holder.actionIcon.setColorFilter(greyColor)
            }
            else -> {}
        }
        // Listeners are reset on every bind and capture this item, so a recycled view acts on the
        // item it currently shows.
        holder.itemView.setOnClickListener { dispatchAction(downloadItem) }
        holder.removeIcon.setOnClickListener { showDeleteConfirm(context, downloadItem) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        DownloadViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.row_download, parent, false)
        )

    /**
     * Unknown ids are ignored; the eta and speed values are stored on the item but not drawn by
     * onBindViewHolder.
     */
    fun updateDownload(download: Download, etaInMilliSeconds: Long, downloadedBytesPerSecond: Long) {
        downloads.forEachIndexed { index, item ->
            if (item.downloadId == download.id) {
                when (download.status) {
                    // A removed or deleted download drops its row; removing index 2 of 5 moves the
                    // last two rows to 2 and 3.
                    Status.REMOVED, Status.DELETED -> {
                        downloads.removeAt(index)
                        notifyItemRemoved(index)
                    }
                    else -> {
                        item.download = download
                        item.etaInMilliSeconds = etaInMilliSeconds
                        item.downloadedBytesPerSecond = downloadedBytesPerSecond
                        notifyItemChanged(index)
                    }
                }
                // Returning right after the match ends the iteration, which matters after removeAt
                // because continuing the list's iterator after a structural change would throw.
                return
            }
        }

    }

    override fun getItemCount(): Int {
        return downloads.size
    }
}
