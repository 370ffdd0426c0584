/*
 * Shows one album: a header with a blurred cover backdrop, and a list of its tracks. The album id
 * comes from the launching intent. The header is bound through a callback from loadAlbum, and the
 * tracks arrive as mediaList emissions that are appended to the adapter. When a channel screen
 * opened from here returns RESULT_OK, the screen switches to the album id in the result and
 * reloads both parts.
 */
package com.garlavan.app.ui.album

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ImageUtils
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.garlavan.app.R
import com.garlavan.app.adapter.TrackListAdapter
import com.garlavan.app.base.BaseActivity
import com.garlavan.app.base.loading
import com.garlavan.app.ui.album.AlbumMoreDialog.AlbumMoreAction
import com.garlavan.app.ui.channel.ChannelActivity
import com.garlavan.dependency.data.model.MediaModel
import com.garlavan.dependency.data.model.album.AlbumModel
import com.garlavan.dependency.utils.GlideWith
import app.media.applyAlbumPlaceholderOptions
import kotlinx.android.synthetic.main.activity_album.*

class AlbumActivity : BaseActivity(R.layout.activity_album) {

    // Is 0 when no id was supplied; it is replaced whenever a channel screen returns a new album.
    private var albumId: Long = 0
    private lateinit var trackAdapter: TrackListAdapter

    override fun initViews(savedInstanceState: Bundle?) {
        // setupTrackList must come first: it creates the adapter that the mediaList observer uses
        // and reads albumId before observeData loads it.
        setupTrackList()
        observeData()
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // A result without the extra gives album id 0.
            albumId = data?.getLongExtra(ALBUM_ID_EXTRA, 0) ?: 0
            albumViewModel.loadAlbum(albumId) { album -> bindAlbum(album) }
            // The adapter only appends, so the old album's rows go before the new album's tracks
            // come.
            albumViewModel.mediaList.value?.forEach { trackAdapter.removeMedia(it) }
            albumViewModel.loadAlbumItems(albumId)
        }
    }

    // A null slug does nothing. The channel screen is started for REQUEST_CODE so that its result
    // reaches onActivityResult.
    private fun openChannel(slug: String?) {
        slug?.let {
            startActivityForResult(ChannelActivity.newIntent(this, it), REQUEST_CODE)
        }
    }

    private fun setupTrackList() {
        trackAdapter = TrackListAdapter(
            albumViewModel.prefsUtils,
            onClickedListener = { albumViewModel.startPlayerFromAlbum(it) },
            onMoreClickListener = { _, media -> showMoreOptions(media) },
        )
        albumId = intent.getLongExtra(ALBUM_ID_EXTRA, 0)
        // The hardware volume keys then change the music stream while this screen is showing.
        volumeControlStream = AudioManager.STREAM_MUSIC
        rv_track.layoutManager = LinearLayoutManager(this)
        rv_track.adapter = trackAdapter
    }

    private fun setupHeaderClicks(album: AlbumModel) {
        // These listeners are set again on every bindAlbum, so they always act on the most
        // recently loaded album.
        iv_back.setOnClickListener { finish() }
        iv_play.setOnClickListener { albumViewModel.playAlbum() }
        iv_comment.setOnClickListener(CommentClickListener(album))
        iv_share.setOnClickListener {
            albumViewModel.shareAlbum(album.title, album.albumUrl)
        }
    }

    private fun observeData() {
        albumViewModel.loading.observe(this) {
            // Each loading value is passed to the shared loading view.
            customLoading().setLoading(it)
        }
        albumViewModel.mediaList.observe(this) {
            trackAdapter.addMedia(it)
            // The play button is only ever hidden here, when the adapter is still empty after an
            // emission.
            if (trackAdapter.itemCount == 0)
                iv_play.visibility = View.GONE
        }
        // The header and the track list load separately. Tracks arrive through mediaList.
        albumViewModel.loadAlbum(albumId) { bindAlbum(it) }
        albumViewModel.loadAlbumItems(albumId)
    }

    private fun showMoreOptions(media: MediaModel) {
        AlbumMoreDialog.createInstance {
            when (it) {
                AlbumMoreAction.SHARE -> {
                    // The track's title is shared with its channel's URL. A null channel passes a
                    // null URL.
                    albumViewModel.shareAlbum(media.title, media.channel?.channelUrl)
                }
                AlbumMoreAction.DOWNLOAD -> {
                    downloadViewModel.requestDownload(media)
                }
                AlbumMoreAction.CHANNEL -> {
                    openChannel(slug = media.channel?.slug)
                }
                AlbumMoreAction.ADD_TO_PLAYLIST -> {
                    playlistViewModel.showPlaylistPicker(media, supportFragmentManager)
                }
                else -> {}
            }
        }.show(supportFragmentManager, "AlbumMoreOptionBottomDialog")
    }

    private fun bindAlbum(album: AlbumModel) {
        setupHeaderClicks(album)

        // The cover is loaded into iv_cover, and the listener reuses the loaded drawable to build
        // the blurred backdrop.
        GlideWith.withActivity(this)
            .applyDefaultRequestOptions(RequestOptions().applyAlbumPlaceholderOptions(this))
            .load(album.coverUrl)
            .listener(object : RequestListener<Drawable> {
                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            // A BitmapDrawable's own bitmap is used as it is. Any other drawable
                            // is painted into a new bitmap of its intrinsic size, or 1x1 when that
                            // size is unknown. The result is blurred with scale 0.3 and radius
                            // 0.5.
                            val bitmap = resource?.let { drawable ->
                                val source = if (drawable.intrinsicWidth > 0 && drawable.intrinsicHeight > 0) {
                                    Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
                                } else {
                                    Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
                                }
                                if (drawable is BitmapDrawable && drawable.bitmap != null) {
                                    drawable.bitmap
                                } else {
                                    val canvas = Canvas(source)
                                    drawable.setBounds(0, 0, canvas.width, canvas.height)
                                    drawable.draw(canvas)
                                    source
                                }.let { ImageUtils.fastBlur(it, 0.3f, 0.5f) }
                            }
                            iv_background.setImageBitmap(bitmap)
                            // Returning false lets Glide go on and put the drawable into iv_cover
                            // as usual.
                            return false
                        }

                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                            // Returning false leaves the failure to Glide's normal handling on
                            // iv_cover.
                            return false
                        }

            }).into(iv_cover)

        iv_vip.visibility = if (album.isVip)
            View.VISIBLE
        else {
            View.GONE
        }
        tv_podcasterName.text = album.channel?.title
        tv_albumTitle.text = album.title
        // The description is trimmed. A null content leaves the text empty.
        tv_albumDescription.text = album.content?.trim()
        tv_podcasterName.setOnClickListener {
            openChannel(slug = album.channel?.slug)
        }
    }

    companion object {
        const val ALBUM_ID_EXTRA = "AlbumActivity.ALBUM_ID"
        /**
         * Used both to start the channel screen and to recognise its result in onActivityResult.
         */
        const val REQUEST_CODE = 150

        /**
         * albumId is stored under ALBUM_ID_EXTRA and read back with getLongExtra. A null id reads
         * back as 0.
         */
        fun newIntent(context: Context, albumId: Long?): Intent {
            return Intent(context, AlbumActivity::class.java).apply {
                putExtra(ALBUM_ID_EXTRA, albumId)
            }
        }

        fun start(context: Context, albumId: Long?) {
            context.startActivity(newIntent(context, albumId))
        }
    }
}
