/*
 * Lists channels in a RecyclerView with a title and cover image, and passes a tapped row's channel
 * to the listener given at construction. addPodcasters appends channels without repeats and
 * announces only the new range, while clearPodcasters empties the list with a full redraw.
 */
package com.garlavan.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.media.applyPodcasterPlaceholderOptions
import com.bumptech.glide.request.RequestOptions
import com.garlavan.app.R
import com.garlavan.app.ViewIds
import com.garlavan.dependency.data.model.channel.ChannelModel
import com.garlavan.dependency.utils.GlideWith

class PodcasterAdapter(
    private val podcasterClickedListener: (ChannelModel) -> Unit
) : RecyclerView.Adapter<PodcasterAdapter.PodcasterViewHolder>() {

    private val podcasters = ArrayList<ChannelModel>()


    /**
     * Holds the channel last bound to it, so the one click listener set at creation reports
     * whichever row the holder currently shows.
     */
    inner class PodcasterViewHolder internal constructor(
        itemView: View,
        private val podcasterClickedListener: (ChannelModel) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {

        internal val creatorImage = itemView.findViewById<AppCompatImageView>(ViewIds.iv_podcaster)
        internal val titleView = itemView.findViewById<TextView>(ViewIds.tv_podcaster)

        // Set in onBindViewHolder before the holder is displayed, so a click finds it initialized.
        internal lateinit var podcaster: ChannelModel

        init {
            itemView.setOnClickListener {
                podcasterClickedListener.invoke(podcaster)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PodcasterViewHolder {
        return PodcasterViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.row_podcaster, parent, false),
            podcasterClickedListener
        )
    }

    /**
     * New channels go at the end, so only the new range is announced and existing rows keep their
     * positions. Channels already in the list are skipped. Example: 10 items plus 5 new announces
     * positions 10 to 14.
     */
    fun addPodcasters(podcasterList: List<ChannelModel>) {
        val startPosition = this.podcasters.size
        // distinct removes repeats inside the batch and the filter removes channels already
        // present, both by ChannelModel equality; if nothing is new the announced count is 0.
        this.podcasters.addAll(podcasterList.distinct().filter { it !in this.podcasters })
        notifyItemRangeInserted(startPosition, this.podcasters.size - startPosition)
    }

    override fun getItemCount(): Int {
        return podcasters.size
    }

    fun clearPodcasters() {
        podcasters.clear()
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: PodcasterViewHolder, position: Int) {
        // Assigning the channel here keeps the click listener in step with a recycled row.
        holder.podcaster = podcasters[position]
        holder.titleView.text = holder.podcaster.title

        GlideWith.withView(holder.creatorImage)
            .applyDefaultRequestOptions(RequestOptions().applyPodcasterPlaceholderOptions(holder.creatorImage.context))
            .loadString(holder.podcaster.coverUrl)
            .into(holder.creatorImage)
    }
}
