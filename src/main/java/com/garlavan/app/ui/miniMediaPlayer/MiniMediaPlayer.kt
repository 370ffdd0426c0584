/*
 * Shows a compact player bar for the current media, driven by a MiniPlayerViewModel scoped to the
 * hosting activity. On construction the view inflates its layout, gets the view model and observes
 * three LiveData streams: the media model fills the cover, title, duration and VIP badge; the play
 * icon resource sets visibility and the close button; and the position updates the elapsed time.
 * The action button toggles play or pause, the close button stops playback, and playMedia forwards
 * a request to the view model.
 */
package com.garlavan.app.ui.miniMediaPlayer

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.transition.Slide
import androidx.transition.TransitionManager
import app.media.session.MediaSessionManager.PlayType
import coil.imageLoader
import coil.request.ImageRequest
import com.garlavan.app.R
import com.garlavan.app.ui.player.PlayerActivity
import com.garlavan.dependency.data.model.MediaModel
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.lay_mini_player.view.*
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein

/**
 * The context must be an AppCompatActivity, because initView casts it to one as the ViewModel
 * owner and as the lifecycle owner for every observer.
 */
class MiniMediaPlayer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?
) : ConstraintLayout(context, attrs), KodeinAware {
    override val kodein by closestKodein()
    private lateinit var miniPlayerViewModel: MiniPlayerViewModel

    init {
        initView()
    }

    private fun initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            elevation = 8f
        }
        inflate(context, R.layout.lay_mini_player, this)

        val factory = MiniPlayerViewModel.MiniPlayerViewModelFactory(context)
        // Because the provider is keyed on the activity, other views in the same activity that ask
        // for MiniPlayerViewModel get this same instance.
        miniPlayerViewModel = ViewModelProvider(context as AppCompatActivity, factory)[MiniPlayerViewModel::class.java]

        miniPlayerViewModel.mediaModel.observe(context as AppCompatActivity, { model ->
            bindMediaModel(model)
        })

        miniPlayerViewModel.playIconRes.observe(context as AppCompatActivity, { iconRes ->
            updatePlayState(iconRes)
        })

        // Shows minutes and seconds within the hour and drops whole hours, so 3725000 ms gives 62
        // - 60 = 2 minutes and 3725 - 3720 = 5 seconds, shown as "02:05".
        miniPlayerViewModel.position.observe(context as AppCompatActivity, { time ->
            tv_miniPlayerTimeStart.text = String.format(
                "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(time) - TimeUnit.HOURS.toMinutes(
                    TimeUnit.MILLISECONDS.toHours(
                        time
                    )
                ),
                TimeUnit.MILLISECONDS.toSeconds(time) - TimeUnit.MINUTES.toSeconds(
                    TimeUnit.MILLISECONDS.toMinutes(
                        time
                    )
                )
            )
        })

        iv_miniPlayerAction.setOnClickListener {
            // Toggling is ignored until a media model has been bound.
            if (miniPlayerViewModel.mediaModel.value != null) {
                miniPlayerViewModel.togglePlayPause()
            }
        }

        iv_close.setOnClickListener {
            miniPlayerViewModel.stop()
        }
    }

    private fun updatePlayState(iconRes: Int) {
        // Shown first for every icon, so only the else branch leaves the bar hidden.
        visibility = View.VISIBLE
        when (iconRes) {
            R.drawable.ic_play -> {
                iv_close.visibility = View.VISIBLE
                TransitionManager.beginDelayedTransition(this, Slide(Gravity.START))

            }
            R.drawable.ic_pause -> {
                TransitionManager.beginDelayedTransition(this, Slide(Gravity.START))
                iv_close.visibility = View.GONE
            }
            else -> {
                // Neither playing nor paused: hide the mini player
                visibility = View.GONE
                TransitionManager.beginDelayedTransition(this, Slide(Gravity.START))
                iv_close.visibility = View.VISIBLE
            }
        }
        // Applied for every value, including the one that hides the bar.
        iv_miniPlayerAction.setImageResource(iconRes)
    }

    private fun bindMediaModel(mediaModel: MediaModel) {
        val coverView = iv_miniPlayerCover

        val loader = context.imageLoader
        val req = ImageRequest.Builder(context)
            .data(mediaModel.album.coverUrl)
            .target(coverView)
            .error(R.drawable.img_placeholder_album)
            .placeholder(R.drawable.img_placeholder_album)
            .build()

        // Loads asynchronously; the album placeholder shows while loading and if the load fails.
        loader.enqueue(req)


        tv_miniPlayerTitle.text =
            mediaModel.title

        // The duration is taken as seconds and turned into milliseconds, so 245 gives 245000 ms,
        // which is 4 minutes and 5 seconds, shown as "04:05".
        val duration = String.format(
            "%02d:%02d",
            TimeUnit.MILLISECONDS.toMinutes((mediaModel.duration * 1000)) - TimeUnit.HOURS.toMinutes(
                TimeUnit.MILLISECONDS.toHours(
                    ((mediaModel.duration * 1000))
                )
            ),
            TimeUnit.MILLISECONDS.toSeconds(((mediaModel.duration * 1000))) - TimeUnit.MINUTES.toSeconds(
                TimeUnit.MILLISECONDS.toMinutes(
                    ((mediaModel.duration * 1000))
                )
            )
        )
        tv_miniPlayerTimeEnd.text =
            duration

        // The VIP badge shows for any nonzero price.
        iv_vip.isVisible = mediaModel.price != 0L

        // This replaces the previous listener on each bind. It always opens the player with
        // media id "NONE" and ALBUM play type.
        setOnClickListener {
            PlayerActivity.launch(
                context,
                media = "NONE",
                playTypeEnum = PlayType.ALBUM
            )
        }
    }

    fun playMedia(albumId: Long, mediaId: String) {

        // Sets the icon at once, before the view model reports a state; the playIconRes observer
        // replaces it later.
        iv_miniPlayerAction.setImageResource(R.drawable.ic_play)

        miniPlayerViewModel.playMedia(albumId, mediaId)
    }
}
