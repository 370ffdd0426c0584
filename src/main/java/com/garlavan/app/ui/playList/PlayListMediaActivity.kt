/*
 * Shows one playlist's header and tracks, and handles playing, sharing, downloading and removing
 * the tracks. The playlist arrives as the PLAYLIST_EXTRA parcelable that start() puts into the
 * intent. initViews must run setupTrackList before observeViewModel, because that is where
 * playList and trackAdapter are assigned and both are used at once. Track rows come from
 * playlistViewModel.playlistMedia, and its loading flag drives the loading view. A track's
 * overflow menu sends each action to the matching view model, dialog or screen.
 */
package com.garlavan.app.ui.playList

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import app.media.applyAlbumPlaceholderOptions
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.request.RequestOptions
import com.garlavan.app.R
import com.garlavan.app.adapter.TrackListAdapter
import com.garlavan.app.base.BaseActivity
import com.garlavan.app.ui.album.AlbumMoreDialog
import com.garlavan.app.ui.album.AlbumMoreDialog.AlbumMoreAction
import com.garlavan.app.ui.channel.ChannelActivity
import com.garlavan.dependency.data.model.MediaModel
import com.garlavan.dependency.data.model.PlayListModel
import com.garlavan.dependency.utils.GlideWith
import kotlinx.android.synthetic.main.activity_playlist_media.*
import com.garlavan.app.base.loading
import com.garlavan.dependency.data.model.albumUrl

@Suppress("NAME_SHADOWING")
class PlayListMediaActivity : BaseActivity(R.layout.activity_playlist_media) {

    companion object Launcher {
        fun start(context: Context, playList: PlayListModel) {
            val intent = Intent(context, PlayListMediaActivity::class.java)
            // The key must match the one read in setupTrackList.
            intent.putExtra("PLAYLIST_EXTRA", playList)
            context.startActivity(intent)
        }
    }

    /**
     * Assigned only when the intent carries the extra, and read by the play button, the track
     * clicks and observeViewModel.
     */
    private lateinit var playList: PlayListModel

    private lateinit var trackAdapter: TrackListAdapter

    override fun initViews(savedInstanceState: Bundle?) {
        // Must come first, because observeViewModel reads playList.id and feeds trackAdapter.
        setupTrackList()
        observeViewModel()
        setupClickListeners()
    }

    private fun setupTrackList() {
        // Item clicks play the tapped media in the context of this playlist's id, and the more
        // button opens the options sheet for that media.
        trackAdapter = TrackListAdapter(
            onItemClick = { media ->
                playlistViewModel.playMedia(playList.id, media)
            },
            onsetMore = { _, media -> showMediaOptions(media) },
            albumMediaList = albumViewModel.mediaList
        )

        // While this activity is in front, the hardware volume keys adjust the music stream.
        volumeControlStream = AudioManager.STREAM_MUSIC

        // The extra is required: without it, playList is never assigned and its read in
        // observeViewModel fails.
        intent.getParcelableExtra<PlayListModel>("PLAYLIST_EXTRA")?.let { album ->
            playList = album

            bindPlaylistHeader(album)

            rv_track.layoutManager = LinearLayoutManager(this)
            rv_track.adapter = trackAdapter
        }
    }

    private fun setupClickListeners() {
        iv_back.setOnClickListener { finish() }
        iv_play.setOnClickListener {
            // An empty playlist gets a toast instead of a playback request; otherwise the view
            // model picks the first accessible track.
            if (playList.mediaCount == 0)
                ToastUtils.showShort(R.string.playlist_is_empty)
            else
                playlistViewModel.playFirstAccessible(playList.id)
        }
    }

    private fun observeViewModel() {
        // Both observers are tied to this activity's lifecycle, so updates stop when it is
        // destroyed.
        playlistViewModel.loading.observe(this, { customLoading().setLoading(it) })
        playlistViewModel.playlistMedia.observe(this, { trackAdapter.addMedia(it) })
        // Called after the observers are attached, so the media result reaches the adapter.
        playlistViewModel.loadPlaylistMedia(playList.id)
    }

    private fun showMediaOptions(media: MediaModel) {
        // Actions the when does not list fall into else and are ignored.
        AlbumMoreDialog.newInstance(true) { action ->
            when (action) {
                AlbumMoreAction.SHARE -> {
                    albumViewModel.shareAlbum(media.title, media.album.albumUrl)
                }
                AlbumMoreAction.DOWNLOAD -> downloadViewModel.requestDownload(media)
                // The channel slug may be null and is passed on as is.
                AlbumMoreAction.CHANNEL -> ChannelActivity.launch(media.channel?.slug)
                // The picker receives the media id as a string.
                AlbumMoreAction.ADD_TO_PLAYLIST -> PlaylistDialogFragment.newInstance(media.id.toString())
                    .show(supportFragmentManager,"PlayList")
                AlbumMoreAction.REMOVE_FROM_PLAYLIST -> removeTrack(media)
                else -> Unit
            }
        }.show(supportFragmentManager, "AlbumMoreOptionBottomDialog")
    }

    /**
     * The row leaves the list at once, before the view model is asked to remove the track from the
     * playlist.
     */
    private fun removeTrack(model: MediaModel) {
        trackAdapter.removeMedia(model)
        playlistViewModel.removeMediaFromPlaylist(playList.id, model)
    }

    private fun bindPlaylistHeader(model: PlayListModel) {
        tv_playlistTitle.text = model.title
        // Cover URLs map by position to up to four image views. With two URLs, only coverOne and
        // coverTwo are loaded; a fifth URL is ignored, and a null list loads nothing.
        model.coverUrls?.forEachIndexed { index: Int, url: String ->
            when (index) {
                0 -> {
                    GlideWith.withView(iv_coverOne)
                        .applyDefaultRequestOptions(RequestOptions().applyAlbumPlaceholderOptions(iv_coverOne.context))
                        .loadString(url)
                        .into(iv_coverOne)
                }
                1 -> {
                    GlideWith.withView(iv_coverTwo)
                        .applyDefaultRequestOptions(RequestOptions().applyAlbumPlaceholderOptions(iv_coverTwo.context))
                        .loadString(url)
                        .into(iv_coverTwo)
                }
                2 -> {
                    GlideWith.withView(iv_coverThree)
                        .applyDefaultRequestOptions(RequestOptions().applyAlbumPlaceholderOptions(iv_coverThree.context))
                        .loadString(url)
                        .into(iv_coverThree)
                }
                3 -> {
                    GlideWith.withView(iv_coverFour)
                        .applyDefaultRequestOptions(RequestOptions().applyAlbumPlaceholderOptions(iv_coverFour.context))
                        .loadString(url)
                        .into(iv_coverFour)
                }
            }
        }
    }
}
