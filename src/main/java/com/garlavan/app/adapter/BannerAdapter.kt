/*
 * Shows a fixed list of banners as image cards and opens the matching screen when one is tapped.
 * The holder gives the card 128 px side margins once, when it is created. Each bind loads the
 * image with Glide using album placeholder options, sets the card width and attaches a click
 * handler that branches on the banner type.
 */
package com.garlavan.app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.bumptech.glide.request.RequestOptions
import com.garlavan.app.R
import com.garlavan.app.ui.album.AlbumActivity
import com.garlavan.app.ui.channel.ChannelActivity
import com.garlavan.dependency.data.model.BannerModel
import com.garlavan.dependency.data.model.BannerType
import com.garlavan.dependency.utils.glide
import app.media.applyAlbumPlaceholderOptions
import app.media.openUrl

/**
 * banners is taken as given at construction, and no method changes it.
 */
class BannerAdapter(private val banners: List<BannerModel>) : RecyclerView.Adapter<BannerAdapter.BannerViewHolder>() {
    override fun getItemCount(): Int {
        return banners.size
    }

    override fun onBindViewHolder(holder: BannerViewHolder, position: Int) {
        val banner = banners[position]

        holder.ivBanner.glide()
            .applyDefaultRequestOptions(RequestOptions().applyAlbumPlaceholderOptions(holder.ivBanner.context))
            .load(banner.image)
            .into(holder.ivBanner)

        // The width in pixels is the screen width minus 56, set again on each bind; e.g. a 1080 px
        // screen gives 1024.
        holder.cvBanner.layoutParams = holder.cvBanner.layoutParams.apply { width = ScreenUtils.getScreenWidth() - 56 }

        holder.itemView.setOnClickListener {
            // CHANNEL passes data unchanged, ALBUM parses it as a Long id (String.toLong throws
            // NumberFormatException on non-numeric text), and URL opens it as a link; any other
            // type does nothing.
            when (banner.type) {
                BannerType.CHANNEL -> {
                    ChannelActivity.launcher.start(banner.data)
                }
                BannerType.ALBUM -> {
                    AlbumActivity.start(holder.itemView.context, banner.data.toLong())
                }
                BannerType.URL -> {
                    openUrl(banner.data)
                }
                else -> {}
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_banner, parent, false)
        return BannerViewHolder(view)
    }

    class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivBanner: AppCompatImageView = itemView.findViewById(R.id.iv_banner)
        val cvBanner: CardView = itemView.findViewById(R.id.cv_banner)

        /**
         * The margins are changed in place on the existing params, so requestLayout is needed for
         * them to take effect.
         */
        init {
            (cvBanner.layoutParams as ViewGroup.MarginLayoutParams).apply {
                setMargins(128, 0, 128, 0)
            }
            cvBanner.requestLayout()
        }
    }
}
