/*
 * Turns one home page section into a titled, scrolling row. Each JSON item of the section is
 * parsed into the model the row shows, handed to a matching adapter and placed in the row's
 * RecyclerView. Banner, podcaster and suggestion rows scroll horizontally and plain album rows
 * scroll vertically. All album rows share one AdsViewModel taken from the activity.
 */
package com.garlavan.app.ui.home

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlavan.app.R
import com.garlavan.app.adapter.AlbumAdapter
import com.garlavan.app.adapter.BannerAdapter
import com.garlavan.app.adapter.PodcasterAdapter
import com.garlavan.app.ui.ads.AdsViewModel
import com.garlavan.app.ui.album.AlbumActivity
import com.garlavan.app.ui.channel.ChannelActivity
import com.garlavan.dependency.data.model.BannerModel
import com.garlavan.dependency.data.model.HomePageModel
import com.garlavan.dependency.data.model.album.AlbumModel
import com.garlavan.dependency.data.model.channel.ChannelModel
import com.google.gson.Gson

/**
 * Builds one titled row per home section, its items read from the section's JSON data. The context
 * must be the hosting AppCompatActivity.
 */
internal object HomeSectionBuilder {

    fun createBannerRow(context: Context, home: HomePageModel): View =
        row(context, home, BannerAdapter(parse(home, BannerModel::class.java)), true)

    /**
     * Tapping a podcaster opens its channel by slug.
     */
    fun createPodcasterRow(context: Context, home: HomePageModel): View =
        row(context, home, PodcasterAdapter { ChannelActivity.launch(it.slug) }
            .apply { addPodcasters(parse(home, ChannelModel::class.java)) }, true)

    fun createAlbumRow(context: Context, home: HomePageModel): View = albumRow(context, home, false)

    fun createSuggestionRow(context: Context, home: HomePageModel): View = albumRow(context, home, true)

    /**
     * The context must be an AppCompatActivity. Its ViewModelProvider returns the same
     * AdsViewModel to every album row on the screen.
     */
    private fun albumRow(context: Context, home: HomePageModel, horizontal: Boolean): View {
        val activity = context as AppCompatActivity
        val adsViewModel = ViewModelProvider(activity, AdsViewModel.AdsViewModelFactory(activity)).get(AdsViewModel::class.java)
        val adapter = AlbumAdapter(adsViewModel) { AlbumActivity.start(context, it.id) }
        adapter.addAlbums(parse(home, AlbumModel::class.java))
        return row(context, home, adapter, horizontal)
    }

    /**
     * Parses each element of home.data with Gson in order, so an empty data list gives a row with
     * no items.
     */
    private fun <T> parse(home: HomePageModel, type: Class<T>): List<T> = home.data.map { Gson().fromJson(it, type) }

    private fun row(context: Context, home: HomePageModel, adapter: RecyclerView.Adapter<*>, horizontal: Boolean): View {
        // Inflated without a parent; the caller adds the returned view to its layout.
        val view = View.inflate(context, R.layout.row_home_section, null)
        view.findViewById<TextView>(R.id.tv_title).text = home.title
        view.findViewById<RecyclerView>(R.id.rv_items).also {
            it.layoutManager = LinearLayoutManager(context, if (horizontal) RecyclerView.HORIZONTAL else RecyclerView.VERTICAL, false)
            it.adapter = adapter
        }
        return view
    }
}
