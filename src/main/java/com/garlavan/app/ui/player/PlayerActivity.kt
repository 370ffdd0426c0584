/*
 * Drives the full-screen audio player screen, turning intent extras and PlayerViewModel LiveData
 * into views and turning taps into view model calls. initViews must read the extras first, because
 * the view model factory reads the lateinit media ID and play type. Each media emission flows
 * through bindMedia, which fills the views and rebinds every click listener to that media. For
 * non-premium users an interstitial is tried at most every 30 minutes, with playback paused around
 * it. A media ID of "NONE" skips the play and pause calls.
 */
package com.garlavan.app.ui.player

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import androidx.activity.viewModels
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import app.media.setAccentColorFilter
import coil.load
import com.blankj.utilcode.util.NetworkUtils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.garlavan.app.R
import com.garlavan.app.base.BaseActivity
import com.garlavan.app.ui.ads.AdsFullActivity
import com.garlavan.app.ui.album.AlbumMoreDialog
import com.garlavan.app.ui.channel.ChannelActivity
import com.garlavan.app.ui.player.speed.SpeedSettingDialog
import com.garlavan.app.util.auth.requireLogin
import app.media.session.MediaSessionManager.PlayType as PlayTypeEnum
import com.garlavan.dependency.data.model.MediaModel
import kotlinx.android.synthetic.main.activity_player.*
import java.util.TreeMap
import java.util.concurrent.TimeUnit
import com.garlavan.dependency.data.model.albumUrl

class PlayerActivity :
    BaseActivity(R.layout.activity_player), SpeedSettingDialog.SpeedChangeListener {

    /**
     * Required extra; when it equals "NONE", every setPlaying call in this class is skipped.
     */
    private lateinit var mediaID: String
    private var albumId: Long = 0
    /**
     * Zero until the first media is bound; the seek bar maths divides by it, so zero means the
     * progress is not updated.
     */
    private var durationMillis: Long = 0
    private lateinit var playTypeEnum: PlayTypeEnum
    private lateinit var mInterstitialAd: InterstitialAd


    /**
     * The factory runs on first access and reads albumId, mediaID and playTypeEnum. Touching
     * viewModel before readIntentExtras throws on the uninitialized lateinit fields.
     */
    private val viewModel: PlayerViewModel by viewModels {
        PlayerViewModel.Factory(this, albumId, mediaID, playTypeEnum)
    }

    /**
     * Called from bindMedia on every media emission, so each listener is replaced and captures the
     * latest media.
     */
    private fun setupClickListeners(media: MediaModel) {
        iv_back.setOnClickListener { finish() }
        iv_forward.setOnClickListener {
            viewModel.skipToNext()
        }
        iv_rewind.setOnClickListener {
            viewModel.skipToPrevious()
        }
        iv_forward30.setOnClickListener {
            viewModel.fastForward30s()
        }
        iv_replay10.setOnClickListener {
            viewModel.rewind10s()
        }
        sb_player.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (!fromUser) return
                // Progress is a percent (0–100), and the duration is divided first. For example,
                // duration 3,725,000 ms at progress 50 gives 37,250 × 50 = 1,862,500 ms, shown as
                // 00:31:02.
                val millis = durationMillis / 100 * progress
                tv_playerCurrentTimer.text = String.format(
                    "%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(millis) - TimeUnit.HOURS.toHours(
                        TimeUnit.MILLISECONDS.toDays(millis)
                    ),
                    TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(
                        TimeUnit.MILLISECONDS.toHours(millis)
                    ),
                    TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(
                        TimeUnit.MILLISECONDS.toMinutes(millis)
                    )
                )
            }

            // Playback is paused while the thumb is dragged, so position updates do not fight the
            // user's drag.
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                viewModel.setPlaying(false)
            }

            // On release, playback resumes and the view model seeks to the percent; a null seek
            // bar seeks to 0.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                viewModel.setPlaying(true)
                viewModel.seekToPercent(seekBar?.progress ?: 0)
            }
        })

        tv_speed.setOnClickListener {
            // Opens the speed dialog at the current speed, or 1.0 if none has been emitted yet.
            // The choice comes back through onSpeedChanged.
            SpeedSettingDialog.show(this@PlayerActivity, viewModel.speedLive.value ?: 1.0f)
        }
        // Downloaded items get no download listener, so tapping the icon does nothing.
        if (playTypeEnum != PlayTypeEnum.DOWNLOAD)
            iv_download.setOnClickListener {
                downloadViewModel.requestDownload(media)
            }
        tv_podcasterName.setOnClickListener {
            // While offline, the tap is silently ignored.
            if (NetworkUtils.isConnected()) {
                ChannelActivity.launch(media.channel?.slug)
            }
        }
        iv_like.setOnClickListener {
            if (NetworkUtils.isConnected()) {
                // The like toggle runs only for a logged-in user, and the icon tint follows the
                // result returned by checkLiked.
                viewModel.currentUser().requireLogin {
                    albumViewModel.checkLiked(media.id.toString()) { isLike ->
                        iv_like.setAccentColorFilter(isLike)
                    }
                }
            }

        }

        iv_shuffle.setOnClickListener {
            viewModel.cycleRepeatMode()
        }
        iv_play.setOnClickListener {
            viewModel.togglePlayback()
        }
        iv_more.setOnClickListener { showMoreOptions(media) }
    }

    private fun observeViewModel() {
        val context: Context = this
        // Playback is started before any observers are registered; the "NONE" sentinel opens the
        // screen without starting playback.
        if (mediaID != "NONE")
            viewModel.setPlaying(true)
        // Any repeat mode other than 0, 1 or 2 leaves the icon unchanged.
        viewModel.repeatModeLive.observe(this, Observer { repeatMode ->
            // 0: repeat off, 1: repeat one, 2: repeat all
            when (repeatMode) {
                0 -> {
                    setColorFilterAndIcon(context, R.color.gray, R.drawable.ic_repeat)
                }
                1 -> {
                    setColorFilterAndIcon(context, R.color.watermelon, R.drawable.ic_repeat_one)
                }
                2 -> {
                    setColorFilterAndIcon(context, R.color.watermelon, R.drawable.ic_repeat)
                }
            }
        })
        // Shown as, for example, "1.5 X".
        viewModel.speedLive.observe(this, Observer { speed ->
            tv_speed.text = "$speed X"
        })
        viewModel.playIconLive.observe(this, Observer { resIcon ->
            iv_play.setImageResource(resIcon)
        })
        viewModel.positionLive.observe(this, Observer { pos ->
            tv_playerCurrentTimer.text = String.format(
                "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(pos) - TimeUnit.HOURS.toHours(
                    TimeUnit.MILLISECONDS.toDays(pos)
                ),
                TimeUnit.MILLISECONDS.toMinutes(pos) - TimeUnit.HOURS.toMinutes(
                    TimeUnit.MILLISECONDS.toHours(pos)
                ),
                TimeUnit.MILLISECONDS.toSeconds(pos) - TimeUnit.MINUTES.toSeconds(
                    TimeUnit.MILLISECONDS.toMinutes(
                        pos
                    )
                )
            )
            // Integer percent of the duration. For example, 90,000 ms of 3,600,000 ms gives 2.
            if (durationMillis != 0.toLong())
                sb_player.progress = (pos * 100 / durationMillis).toInt()

        })
        // Every emitted media rebinds the whole screen, including the click listeners.
        viewModel.mediaModelLive.observe(this, Observer { mediaItem ->
            bindMedia(mediaItem)
        })
    }

    /**
     * The repeat mode is shown on iv_shuffle: a gray tint means off, a watermelon tint means on.
     */
    private fun setColorFilterAndIcon(
        context: Context,
        @ColorRes color: Int,
        @DrawableRes iconId: Int
    ) {
        iv_shuffle.setColorFilter(
            ContextCompat.getColor(
                context,
                color
            )
        )
        iv_shuffle.setImageResource(iconId)
    }

    private fun showMoreOptions(media: MediaModel) {
        // Share works for every play type. Download, channel and add-to-playlist do nothing for
        // downloaded items, and other actions are ignored.
        AlbumMoreDialog.createInstance { enum ->
            when (enum) {
                AlbumMoreDialog.AlbumMoreAction.SHARE -> {
                    albumViewModel.shareAlbum(
                        media.title,
                        media.album.albumUrl,
                    )
                }

                AlbumMoreDialog.AlbumMoreAction.DOWNLOAD -> {
                    if (playTypeEnum != PlayTypeEnum.DOWNLOAD) {
                        downloadViewModel.requestDownload(media)
                    }
                }

                AlbumMoreDialog.AlbumMoreAction.CHANNEL -> {
                    if (playTypeEnum != PlayTypeEnum.DOWNLOAD) {
                        ChannelActivity.launch(media.channel?.slug)
                    }
                }

                AlbumMoreDialog.AlbumMoreAction.ADD_TO_PLAYLIST -> {
                    if (playTypeEnum != PlayTypeEnum.DOWNLOAD) {
                        playlistViewModel.showPlaylistPicker(
                            media,
                            supportFragmentManager
                        )
                    }
                }

                else -> {

                }
            }
        }
            .show(
                supportFragmentManager,
                "AlbumMoreOptionBottomDialog"
            )

    }

    private fun bindMedia(media: MediaModel) {
        // Pushes the album ID of the playing media back into the view model.
        viewModel.albumIdLive.value = media.albumId
        // Hides the loading indicator once a media has arrived.
        pb_play.visibility = View.GONE
        // media.duration is multiplied by 1000, so it is taken as seconds.
        durationMillis = media.duration * 1000
        iv_cover.load(media.album.coverUrl) {
            // Asks Coil for software bitmaps rather than hardware ones.
            allowHardware(false)
            crossfade(true)
            placeholder(R.drawable.img_placeholder_album)
            error(R.drawable.img_placeholder_album)
        }
        iv_background.load(media.album.coverUrl) {
            allowHardware(false)
            crossfade(true)
        }
        tv_albumTitle.text = media.title
        tv_podcasterName.text = media.channel?.title?.trim()
        tv_endTime.text = String.format(
            "%02d:%02d:%02d",
            TimeUnit.MILLISECONDS.toHours(durationMillis) - TimeUnit.HOURS.toHours(
                TimeUnit.MILLISECONDS.toDays(durationMillis)
            ),
            TimeUnit.MILLISECONDS.toMinutes(durationMillis) - TimeUnit.HOURS.toMinutes(
                TimeUnit.MILLISECONDS.toHours(durationMillis)
            ),
            TimeUnit.MILLISECONDS.toSeconds(durationMillis) - TimeUnit.MINUTES.toSeconds(
                TimeUnit.MILLISECONDS.toMinutes(durationMillis)
            )
        )

        val visitCount = media.visitCount
        // floorEntry picks the largest threshold not above the count, which chooses both the
        // divisor and the suffix.
        val suffixes = TreeMap<Long, String>()
        suffixes[1000L] = " K"
        suffixes[1000000L] = " M"
        suffixes[1000000000L] = " G"
        suffixes[1000000000000L] = " T"
        suffixes[1000000000000000L] = " P"
        suffixes[1000000000000000000L] = " E"
        tv_visitCount.text = when {
            // Negative counts are displayed as "0".
            visitCount < 0L -> "0"
            visitCount < 1000 -> visitCount.toString()
            else -> {
                val entry = suffixes.floorEntry(visitCount)
                val divideBy = entry?.key
                val suffix = entry?.value
                // keep one digit after the unit, shown only for values below 10 of that unit
                val truncated = visitCount / (divideBy!! / 10)
                val hasDecimal = truncated < 100 && truncated / 10.0 != (truncated / 10).toDouble()
                if (hasDecimal) "${truncated / 10.0}$suffix" else "${truncated / 10}$suffix"
            }
        }
        iv_like.setAccentColorFilter(media.isLike)
        // The VIP badge appears for any non-zero price.
        iv_vip.visibility = if (media.price != 0L) View.VISIBLE else View.GONE
        setupClickListeners(media)
    }

    /**
     * Playback pauses as soon as loading starts. A loaded ad records the time and is shown, and
     * closing it resumes playback. A failed load resumes playback and falls back to adsViewModel's
     * full-screen ad.
     */
    private fun loadInterstitialAd() {
        mInterstitialAd = InterstitialAd(this).apply {
            setAdUnitId("ca-app-pub-0000000000000000/0000000000")
            if (mediaID != "NONE")
                viewModel.setPlaying(false)
            setAdListener(object : AdListener() {
                override fun onAdFailedToLoad(errorCode: Int) {

                    if (mediaID != "NONE")
                        viewModel.setPlaying(true)
                    adsViewModel.loadAds {
                        // The cooldown restarts only when the fallback callback runs;
                        // AdsFullActivity opens only if a full view is present.
                        lastAdShownTime = System.currentTimeMillis()
                        it.advertise?.fullView?.let { fullView ->
                            AdsFullActivity.launch(this@PlayerActivity, fullView)
                        }
                    }

                }

                override fun onAdOpened() = Unit
                override fun onAdLoaded() {
                    if (mediaID != "NONE")
                        viewModel.setPlaying(false)
                    lastAdShownTime = System.currentTimeMillis()
                    // The time is recorded before showing, so another PlayerActivity opened
                    // meanwhile will not try another ad within 30 minutes.
                    mInterstitialAd.show()
                }

                override fun onAdLeftApplication() = Unit
                override fun onAdClicked() = Unit
                override fun onAdClosed() {
                    if (mediaID != "NONE")
                        viewModel.setPlaying(true)
                }
            })
            loadAd(
                AdRequest.Builder()
                    .build()
            )
        }

    }


    /**
     * lastAdShownTime is held here, so the ad cooldown is shared by all PlayerActivity instances
     * in the process. It starts at 0, so the first eligible open after process start tries an ad.
     */
    companion object Launcher {
        private const val MEDIA_ID_EXTRA = "MEDIA_ID_EXTRA"
        private const val ALBUM_ID_EXTRA = "ALBUM_ID_EXTRA"
        private const val MEDIA_TYPE = "MEDIA_TYPE"

        private var lastAdShownTime: Long = 0

        /**
         * Puts the same extras as launch but returns the intent instead of starting it.
         */
        fun createIntent(
            context: Context,
            media: String,
            albumId: Long?,
            playTypeEnum: PlayTypeEnum
        ): Intent {
            val intent = Intent(context, PlayerActivity::class.java)
            intent.putExtra(ALBUM_ID_EXTRA, albumId)
            intent.putExtra(MEDIA_ID_EXTRA, media)
            intent.putExtra(MEDIA_TYPE, playTypeEnum)
            return intent
        }

        /**
         * albumId defaults to 0L, the same default readIntentExtras uses when the extra is absent.
         */
        fun launch(
            context: Context,
            albumId: Long? = 0L,
            media: String,
            playTypeEnum: PlayTypeEnum
        ) {
            val intent = Intent(context, PlayerActivity::class.java)
            intent.putExtra(ALBUM_ID_EXTRA, albumId)
            intent.putExtra(MEDIA_ID_EXTRA, media)
            intent.putExtra(MEDIA_TYPE, playTypeEnum)
            context.startActivity(intent)
        }
    }


    private fun readIntentExtras() {
        albumId = intent.getLongExtra(ALBUM_ID_EXTRA, 0)
        // The media ID and play type extras are required; if either is missing, these lines throw.
        mediaID = intent.getStringExtra(MEDIA_ID_EXTRA)!!
        playTypeEnum = intent.getSerializableExtra(MEDIA_TYPE) as PlayTypeEnum
        // Hardware volume keys adjust the music stream while this screen is in front.
        volumeControlStream = AudioManager.STREAM_MUSIC
    }

    /**
     * Callback from SpeedSettingDialog carrying the speed the user picked.
     */
    override fun onSpeedChanged(speed: Float) {
        viewModel.setPlaybackSpeed(speed, false)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // This must run before observeViewModel, which is the first code to touch viewModel.
        readIntentExtras()
        observeViewModel()
        // Premium users never load ads and start playback directly.
        if (!accountViewModel.isPremium()) {
            // show an interstitial at most once every 30 minutes
            if (System.currentTimeMillis() > lastAdShownTime + 1800000)
                // The 1,800,000 ms threshold is measured from the last recorded ad time in the
                // companion.
                loadInterstitialAd()
        } else {
            if (mediaID != "NONE")
                viewModel.setPlaying(true)
        }
    }


}
