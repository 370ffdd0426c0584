/*
 * Shows a paged list of albums in a RecyclerView with ad rows mixed in among them. appendAlbums
 * builds one flat items list of albums, ad data and null slots, while albumList keeps the albums
 * alone for numbering. getItemViewType maps each entry to a row type, which onCreateViewHolder and
 * onBindViewHolder turn into an album row, a custom ad row or a banner AdView. Ads loaded in init
 * fill adsList, and slots take ads from it in order. clearAll resets the rows and the slot
 * counter, so the next addAlbums starts the pattern over.
 */
package com.garlavan.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import coil.Coil
import coil.request.ImageRequest
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.garlavan.app.R
import com.garlavan.app.ui.ads.AdsUtils
import com.garlavan.app.ui.ads.AdsViewModel
import com.garlavan.dependency.data.model.AdsModel.AdsDataModel
import com.garlavan.dependency.data.model.album.AlbumModel

class AlbumAdapter(
    private val adsViewModel: AdsViewModel,
    private val albumClickedListener: (AlbumModel) -> Unit
) : RecyclerView.Adapter<ViewHolder>() {

    /**
     * Mixed row list holding AlbumModel entries, AdsDataModel entries, and null for an ad slot
     * that had no ad data when it was filled.
     */
    private val items = mutableListOf<Any?>()
    /**
     * Albums only, in arrival order; used to number rows so that ad slots do not count.
     */
    private val albumList = mutableListOf<AlbumModel>()
    /**
     * Queue of unused ads; each slot takes the first element and removes it.
     */
    private val adsList = mutableListOf<AdsDataModel>()

    init {
        // Each ad in advertise.listView is added 100 times over, in order, so adsList holds 100
        // copies of the loaded list; a null advertise or listView adds nothing.
        adsViewModel.loadAds {
            it.advertise?.listView?.let { ads ->
                for(i in 0 until 100)
                adsList.addAll(ads)
            }
        }
    }

    /**
     * Index in items where the next ad slot goes; it starts at 5 and moves up by 11 after each
     * slot.
     */
    private var nextAdPosition = 5

    private fun appendAlbums(list: List<AlbumModel>) {
        // Read once per batch; while ad-free, no slots are added and nextAdPosition does not move.
        val isAdFree = adsViewModel.isAdFree()
        albumList.addAll(list)
        list.forEach {
            if (!isAdFree) {
                // The check runs before each album is added. With 12 albums and ads allowed,
                // albums go to 0–4, a slot to 5 and albums to 6–12, and the next slot waits for
                // index 16.
                if (items.size == nextAdPosition) {
                    nextAdPosition += 11

                    if(adsList.isNotEmpty()) {
                        val adsData = adsList.first()
                        items.add(adsData)
                        adsList.remove(adsData)
                    } else {
                        // A null slot later gets view type 3, a banner AdView.
                        items.add(null)
                    }
                }
            }
            items.add(it)
        }
    }

    /**
     * adsList is not reset here; the ad slots start again at index 5.
     */
    fun clearAll() {
        albumList.clear()
        items.clear()
        nextAdPosition = 5
        notifyDataSetChanged()
    }

    fun addAlbums(albumList: List<AlbumModel>) {
        // Size is taken before appending so the inserted range covers the new albums and any slots
        // made between them; e.g. 8 albums into an empty list give 9 items and
        // notifyItemRangeInserted(0, 9).
        val oldSize = items.size
        appendAlbums(albumList)
        notifyItemRangeInserted(oldSize, items.size - oldSize)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // 1 is an album row. 3 is a banner AdView, used for null slots and for every ad entry
        // while AdsUtils.isAdsEnabled() is true. 2 is a custom ad row built from AdsDataModel.
        return when (items[position]) {
            is AlbumModel -> 1
            else -> if(AdsUtils.isAdsEnabled() || items[position] == null) 3 else 2
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        // The holder type fixes the cast: AdsViewHolder only comes from type 2, which is only
        // given to non-null, non-album entries.
        when (holder) {
            is AlbumViewHolder -> holder.bind(item as AlbumModel)
            is AdsViewHolder -> holder.bind(item as AdsDataModel)
            is AdViewHolder -> holder.bind()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            1 -> {
                val albumView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.row_album, parent, false)
                AlbumViewHolder(albumView, albumClickedListener)
            }
            2 -> {
                val albumView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.row_ads, parent, false)
                AdsViewHolder(albumView)
            }
            3 -> {
                // The banner is built in code at full width, and its unit id is set before
                // AdViewHolder.bind calls loadAd.
                val adView = AdView(parent.context)
                adView.adSize = AdSize.BANNER
                adView.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                adView.adUnitId = "ca-app-pub-0000000000000000/0000000000"
                AdViewHolder(adView)
            }
            else -> throw IllegalAccessException("ViewType is not support !")
        }
    }

    /**
     * Declared inner so that bind can read the adapter's albumList.
     */
    inner class AlbumViewHolder(
        albumView: View,
        private val albumClickedListener: (AlbumModel) -> Unit
    ) : RecyclerView.ViewHolder(albumView) {

        fun bind(albumModel: AlbumModel) {
            // The number is the album's place among albums only, plus one, so ad slots are
            // skipped; indexOf scans albumList and returns the first match.
            itemView.findViewById<AppCompatTextView>(R.id.tv_listNumber).text = (albumList.indexOf(albumModel) + 1).toString()
            itemView.findViewById<AppCompatTextView>(R.id.tv_trackName).text = albumModel.title
            itemView.findViewById<AppCompatTextView>(R.id.tv_time).text = albumModel.durationDetail
            itemView.findViewById<AppCompatTextView>(R.id.tv_podcaster).text = albumModel.channel?.title

            itemView.findViewById<AppCompatImageView>(R.id.iv_cover).apply cover@{
                val coverUrl = albumModel.coverUrl
                val request = ImageRequest.Builder(context).apply {
                    data(coverUrl)
                    target(this@cover)
                    // allowHardware(false) makes Coil decode a software bitmap; the same
                    // placeholder drawable also shows when loading fails.
                    allowHardware(false)
                    placeholder(R.drawable.img_placeholder_album)
                    error(R.drawable.img_placeholder_album)
                }.build()
                Coil.imageLoader(context).enqueue(request)
            }

            itemView.findViewById<AppCompatImageView>(R.id.iv_vip).visibility = if (albumModel.isVip) View.VISIBLE else View.GONE

            // The listener is set again on every bind so that a recycled row reports the album it
            // now shows.
            itemView.setOnClickListener { albumClickedListener(albumModel) }
        }
    }

    class AdsViewHolder(adsView: View) : RecyclerView.ViewHolder(adsView) {

        fun bind(ads: AdsDataModel) {
            itemView.findViewById<AppCompatImageView>(R.id.iv_ads).apply adsImage@{
                val image = ads.image
                val request = ImageRequest.Builder(context).apply {
                    data(image)
                    target(this@adsImage)
                    allowHardware(false)
                }.build()
                Coil.imageLoader(context).enqueue(request)
            }
            // Coil loads the image first, and AdsUtils.bindAds fills in the rest of the row.
            AdsUtils.bindAds(itemView, ads)
        }
    }

    class AdViewHolder(private val adsView: AdView) : RecyclerView.ViewHolder(adsView) {

        fun bind() {
            // A new AdRequest is sent on every bind, so a recycled banner reloads its ad each time
            // it is bound.
            adsView.loadAd(AdRequest.Builder().build())
        }
    }
}
