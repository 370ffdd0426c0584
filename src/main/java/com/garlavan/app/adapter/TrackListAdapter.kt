/*
 * Shows a numbered track list, with a VIP icon on priced tracks and, for non-VIP users, a banner
 * ad on every fifth row. addMedia appends tracks in batches and removeMedia takes one out, and
 * each notifies only the affected range so numbers and banners are rebound after a removal. A row
 * tap opens the track through onClickedListener when media.hasAccess is true and opens AdsActivity
 * otherwise. The more icon passes the row's adapter position and media to onMoreClickListener. VIP
 * status is read from the preferences repository on every bind.
 */
package com.garlavan.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.api.PreferencesRepository
import androidx.lifecycle.LiveData
import com.blankj.utilcode.util.Utils
import org.kodein.di.KodeinAware
import org.kodein.di.direct
import org.kodein.di.generic.instance
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.garlavan.app.R
import com.garlavan.app.ui.ads.AdsActivity
import com.garlavan.dependency.data.model.MediaModel

/**
 * prefsUtils is queried on each bind, so a change in VIP status shows on rows as they are bound
 * again.
 */
class TrackListAdapter(
    private val prefsUtils: PreferencesRepository,
    private val onClickedListener: (MediaModel) -> Unit,
    private val onMoreClickListener: (Int, MediaModel) -> Unit
) : RecyclerView.Adapter<TrackListAdapter.TrackViewHolder>() {

    /**
     * The playlist screen's form: the stored session comes from the app's container, and the
     * album's media list is not read (the screen adds its own media).
     */
    constructor(
        onItemClick: (MediaModel) -> Unit,
        onsetMore: (Int, MediaModel) -> Unit,
        @Suppress("UNUSED_PARAMETER") albumMediaList: LiveData<List<MediaModel>>
    ) : this((Utils.getApp() as KodeinAware).kodein.direct.instance(), onItemClick, onsetMore)

    private val mediaList: MutableList<MediaModel> = mutableListOf()

    fun removeMedia(mediaModel: MediaModel) {
        // indexOf relies on MediaModel equality and finds the first equal entry. Rows after it
        // shift up by one and are bound again for their new numbers and banners.
        val index = mediaList.indexOf(mediaModel)
        mediaList.removeAt(index)
        notifyItemRemoved(index)
        // For example, removing index 3 from 10 items leaves 9, and rows 3 to 8 (a count of 6) are
        // rebound.
        notifyItemRangeChanged(index, mediaList.size - index)
    }

    fun addMedia(mediaItems: List<MediaModel>) {
        // start is taken before addAll, so the inserted range begins at the old size.
        val start = mediaList.size
        mediaList.addAll(mediaItems)
        notifyItemRangeInserted(start, mediaItems.size)
    }

    // region adapter methods
    override fun getItemCount(): Int = mediaList.size

    override fun onBindViewHolder(holder: TrackViewHolder, position: Int) {
        holder.media = mediaList[position]
        // A price of 0 marks a free track and hides the icon; any other value shows it.
        holder.vipIcon.setVisibility(if (holder.media.price == 0L) View.GONE else View.VISIBLE)
        with(holder) {
            trackNameView.text = media.title
            timeView.text = media.durationDetail
            podcasterView.text = media.channel?.title
            // Numbers are 1-based and follow the adapter position, so they shift after a removal.
            listNumberView.text = (position + 1).toString()
            // non-VIP users get a banner on every fifth row
            if (!prefsUtils.isVip() && position % 5 == 0) {
                // For example, positions 0, 5 and 10 show ads, which are rows 1, 6 and 11. A new
                // ad request is made each time such a row is bound.
                adView.loadAd(AdRequest.Builder().build())
                adView.visibility = View.VISIBLE
            } else {
                // This hides the banner explicitly so a recycled row does not keep the ad from an
                // earlier position.
                adView.visibility = View.GONE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrackViewHolder = TrackViewHolder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.row_track_play_list,
            parent,
            false
        ),
        onClickedListener,
        onMoreClickListener
    )
    // endregion adapter methods

    // region view holder
    inner class TrackViewHolder(
        itemView: View,
        onClickedListener: (MediaModel) -> Unit,
        onMoreClickListener: (Int, MediaModel) -> Unit,
    ) : RecyclerView.ViewHolder(itemView) {

        // region views
        val vipIcon: AppCompatImageView = itemView.findViewById(R.id.iv_vip)
        val trackNameView: AppCompatTextView = itemView.findViewById(R.id.tv_trackName)
        val podcasterView: AppCompatTextView = itemView.findViewById(R.id.tv_podcaster)
        val timeView: AppCompatTextView = itemView.findViewById(R.id.tv_time)
        val listNumberView: AppCompatTextView = itemView.findViewById(R.id.tv_listNumber)
        val adView: AdView = itemView.findViewById(R.id.adView)
        //endregion views

        lateinit var media: MediaModel

        init {
            // The cover card is hidden in every row of this list.
            val coverView: CardView = itemView.findViewById(R.id.cv_cover)
            coverView.setVisibility(View.GONE)
            itemView.setOnClickListener {
                // media is the model bound most recently, and AdsActivity is started with false
                // when there is no access.
                if (media.hasAccess) onClickedListener.invoke(media)
                else AdsActivity.start(itemView.context, false)
            }
            // adapterPosition is read when the tap happens. If the row has no current position it
            // is NO_POSITION, which is -1.
            itemView.findViewById<AppCompatImageView>(R.id.iv_more)
                .setOnClickListener { onMoreClickListener.invoke(adapterPosition, media) }
        }
    }
    // endregion view holder
}
