/*
 * Bridges a player screen to the media session, turning controller state into LiveData and UI
 * commands into transport controls. On construction it subscribes to the children of initialId
 * under the given play type, picks which child to play from the mediaId rule, and observes
 * playback state and metadata forever. A main-thread handler recomputes the playback position
 * every 100 ms from the latest playback state. Metadata updates set the duration, publish a
 * MediaModel parsed from JSON in the genre field, and may resume from a saved position. onCleared
 * removes both observers, unsubscribes and stops the position loop, undoing what init set up.
 */
package com.garlavan.app.ui.player

import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.garlavan.app.R
import com.garlavan.app.base.BaseViewModel
import com.garlavan.dependency.data.model.MediaModel
import com.garlavan.media.MusicService
import app.repository.RemainingMediaRepository
import app.media.session.MediaDefaults
import app.media.session.MediaSessionManager

import org.kodein.di.generic.instance
import timber.log.Timber

/**
 * app must be an AppCompatActivity, because it is cast for the base class; any other Context
 * throws ClassCastException.
 */
class PlayerViewModel(
    app: Context,
    private var initialId: Long,
    private var mediaId: String,
    private val playTypeEnum: MediaSessionManager.PlayType,
) : BaseViewModel(app as AppCompatActivity) {

    /**
     * Bound to MusicService through a ComponentName; every playback command in this class goes
     * through this manager's transport controls.
     */
    private val mediaManager =
        MediaSessionManager.factory.getInstance(
            app,
            ComponentName(app, MusicService::class.java)
        )

    /**
     * Injected through Kodein; it holds the saved positions used to resume a matching item.
     */
    private val remainingMediaRepository: RemainingMediaRepository by instance()

    /**
     * Holds the latest state from the observer, read by the 100 ms position loop; it starts from
     * the empty default.
     */
    private var playbackState = MediaDefaults.emptyPlaybackState

    val mediaModelLive = MutableLiveData<MediaModel>()

    val positionLive = MutableLiveData<Long>().apply { postValue(0) }
    /**
     * Latest computed position, used as the base for rewind and fast-forward.
     */
    private var positionMs = 0L
    /**
     * Stays 0 until metadata with a nonzero duration arrives; the icon logic and seeking by
     * percent depend on it.
     */
    private var durationMs = 0L

    val playIconLive = MutableLiveData<Int>().apply { postValue(R.drawable.img_placeholder_album) }

    val speedLive = MutableLiveData<Float>().apply { postValue(1f) }

    val repeatModeLive = MutableLiveData<Int>()

    val albumIdLive = MutableLiveData<Int>()

    /**
     * Cleared in onCleared so the position loop stops rescheduling itself.
     */
    private var active = true
    private val handler = Handler(Looper.getMainLooper())

    private val childrenCallback =
        object : MediaBrowserCompat.SubscriptionCallback() {
            override fun onChildrenLoaded(parentId: String, children: List<MediaBrowserCompat.MediaItem>) {
                // The special value "FIRST" plays the first loaded child, "NONE" loads without
                // playing, and any other value is treated as a media id.
                val runMediaId = when (mediaId) {
                    "FIRST" -> children.first().mediaId!! // play FIRST item
                    "NONE" -> return // do nothing
                    else -> mediaId // play by media id
                }
                playMedia(runMediaId)
            }
        }

    private val playbackStateObserver = object : Observer<PlaybackStateCompat> {
        override fun onChanged(state: PlaybackStateCompat?) {
            // A null state falls back to the empty default, so later reads never see null.
            playbackState = state ?: MediaDefaults.emptyPlaybackState
            speedLive.postValue(playbackState.playbackSpeed)
            playIconLive.postValue(getPlayIconResource(playbackState))
        }
    }

    private val metadataObserver = object : Observer<MediaMetadataCompat> {
        override fun onChanged(metadata: MediaMetadataCompat) {
            // Metadata without a duration is ignored entirely, including its genre JSON and media
            // id.
            if (metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) != 0L) {

                durationMs = metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION)
                metadata.getString(MediaMetadataCompat.METADATA_KEY_GENRE)?.let {
                    // The genre key carries a JSON-encoded MediaModel, deserialized through
                    // MediaModelTypeToken.
                    mediaModelLive.postValue(Gson().fromJson(it, MediaModelTypeToken().type))
                }

                metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)?.let {
                    if (mediaId == it) {

                        val value = remainingMediaRepository.findMedia(it)

                        // Resumes only if more than 10 s would remain: with duration 300000 and a
                        // saved position of 295000 the gap is 5000, so playback is not moved.
                        if (value != null && durationMs - value.currentPosition > 10000) {

                            mediaManager.getTransportControls()
                                ?.seekTo(value.currentPosition)
                        }
                    }
                }
            }
        }
    }

    init {

        // Observers are attached with observeForever, so they outlive any UI lifecycle until
        // onCleared removes them.
        mediaManager.subscribe(playTypeEnum, initialId.toString(), childrenCallback)
        mediaManager.playbackState.observeForever(playbackStateObserver)
        mediaManager.metadata.observeForever(metadataObserver)
        schedulePositionUpdate()
    }

    /**
     * Each run reposts itself 100 ms later while active is true, which gives a self-sustaining
     * loop on the main thread.
     */
    private fun schedulePositionUpdate(): Boolean = handler.postDelayed(
        object : Runnable {
            override fun run() {

                val currPosition = playbackState.let { state ->
                    if (state.state == PlaybackStateCompat.STATE_PLAYING) {
                        // While STATE_PLAYING, elapsed ms since lastPositionUpdateTime times playbackSpeed is
                        // added to position. For example, position=5000, 2000 ms elapsed and playbackSpeed=1.5
                        // give 8000.
                        val timeDelta = android.os.SystemClock.elapsedRealtime() -
                                state.lastPositionUpdateTime
                        (state.position + timeDelta * state.playbackSpeed).toLong()
                    } else {
                        state.position
                    }
                }
                positionMs = currPosition

                val mediaPos = positionLive.value
                // Posts only when the value differs, so paused playback does not flood observers
                // with the same position.
                if (mediaPos == null || mediaPos != currPosition) {
                    positionLive.postValue(positionMs)
                }
                if (active) {
                    schedulePositionUpdate()
                }
            }
        },
        100
    )

    private fun getPlayIconResource(playbackStateCompat: PlaybackStateCompat): Int {
        // STATE_NONE after a duration has been seen closes the activity and yields 0; STATE_NONE
        // before any duration also yields 0; buffering or playing shows the pause icon; any other
        // state shows play.
        return when {
            playbackStateCompat.state == PlaybackStateCompat.STATE_NONE && durationMs != 0L -> {
                activity.finish()
                0
            }

            playbackStateCompat.state != PlaybackStateCompat.STATE_NONE -> {
                when (playbackStateCompat.state) {
                    PlaybackStateCompat.STATE_BUFFERING, PlaybackStateCompat.STATE_PLAYING -> R.drawable.ic_pause
                    else -> R.drawable.ic_play
                }
            }

            else -> 0
        }
    }

    /**
     * By default this inverts the current state: playing or buffering gives false (pause), any
     * other state gives true (play), and a null state gives null == false, which is false, so
     * pause.
     */
    fun setPlaying(
        isPlaying: Boolean = mediaManager.playbackState.value?.let { state ->
            state.state == PlaybackStateCompat.STATE_BUFFERING ||
                    state.state == PlaybackStateCompat.STATE_PLAYING
        } == false
    ) {
        when (isPlaying) {
            true -> mediaManager.getTransportControls()?.play()
            else -> mediaManager.getTransportControls()?.pause()
        }
    }

    fun togglePlayback() = setPlaying()

    fun skipToNext() {

        mediaManager.getTransportControls()?.skipToNext()
    }

    fun playMedia(mediaId: String) {
        val nowPlaying = mediaManager.metadata.value
        val transportControls = mediaManager.getTransportControls()

        val isPrepared = mediaManager.playbackState.value?.let { playbackState ->
            (playbackState.state == PlaybackStateCompat.STATE_BUFFERING) ||
                    (playbackState.state == PlaybackStateCompat.STATE_PLAYING) ||
                    (playbackState.state == PlaybackStateCompat.STATE_PAUSED)
        } ?: false
        when {
            // For the already prepared current item, the state is toggled rather than restarted;
            // any other id goes to playFromMediaId(mediaId, null).
            isPrepared && mediaId == nowPlaying?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID) ->
                mediaManager.playbackState.value?.let { playbackState ->
                    when {
                        playbackState.state == PlaybackStateCompat.STATE_PLAYING ||
                                playbackState.state == PlaybackStateCompat.STATE_BUFFERING ->
                            transportControls?.pause()
                        // Plays if ACTION_PLAY is offered, or if ACTION_PLAY_PAUSE is offered
                        // while paused.
                        playbackState.actions and PlaybackStateCompat.ACTION_PLAY != 0L ||
                                (playbackState.actions and PlaybackStateCompat.ACTION_PLAY_PAUSE != 0L && playbackState.state == PlaybackStateCompat.STATE_PAUSED) ->
                            transportControls?.play()
                        else -> {
                            Timber.w(
                                "Playable item clicked but neither play nor pause are enabled!" +
                                        " (mediaId=$mediaId)"
                            )
                        }
                    }
                }
            else -> transportControls?.playFromMediaId(mediaId, null)
        }

        setPlaying(true)
    }

    fun cycleRepeatMode() {
        val currentMode = mediaManager.getController()?.repeatMode
        // Cycles NONE to ONE to ALL and back to NONE; a null controller or any other mode goes to
        // ONE.
        val newMode = when (currentMode) {
            PlaybackStateCompat.REPEAT_MODE_NONE -> PlaybackStateCompat.REPEAT_MODE_ONE
            PlaybackStateCompat.REPEAT_MODE_ONE -> PlaybackStateCompat.REPEAT_MODE_ALL
            PlaybackStateCompat.REPEAT_MODE_ALL -> PlaybackStateCompat.REPEAT_MODE_NONE
            else -> PlaybackStateCompat.REPEAT_MODE_ONE
        }
        mediaManager.getTransportControls()?.setRepeatMode(newMode)
        // Published right away instead of waiting for the controller to report the new mode.
        repeatModeLive.postValue(newMode)

    }

    fun rewind10s() {

        // Clamps at the start: from 25000 it seeks to 15000, from 8000 it seeks to 0.
        if (positionMs > 1000 * 10)
            mediaManager.getTransportControls()?.seekTo(positionMs - 1000 * 10)
        else
            mediaManager.getTransportControls()?.seekTo(0)
    }

    fun seekToPercent(percent: Int) {
        // Divides before multiplying, so a duration of 250099 with percent 40 gives 2500 * 40 =
        // 100000.
        val value = durationMs / 100 * percent
        mediaManager.getTransportControls()?.seekTo(value)

    }

    fun fastForward30s() {
        // Does nothing when fewer than 30 s remain: with duration 100000 and position 80000,
        // 110000 is not below the duration, so no seek happens.
        if (durationMs > positionMs + 1000 * 30)
            mediaManager.getTransportControls()?.seekTo(positionMs + 1000 * 30)

    }

    fun skipToPrevious() {

        mediaManager.getTransportControls()?.skipToPrevious()
    }

    fun setPlaybackSpeed(speed: Float, skipSilence: Boolean) {
        // The speed and skip-silence flag go to the service as a custom command under the keys
        // "speed" and "skipSilence".
        mediaManager.sendCommand(
            "CUSTOM_ACTION_SPEED",
            Bundle().apply {
                putFloat("speed", speed)
                putBoolean("skipSilence", skipSilence)
            })
        // Shown immediately; the next playback state will overwrite it with the speed the session
        // reports.
        speedLive.postValue(speed)
    }

    override fun onCleared() {
        super.onCleared()
        // Remove any existing observers
        mediaManager.playbackState.removeObserver(playbackStateObserver)
        mediaManager.metadata.removeObserver(metadataObserver)
        mediaManager.unsubscribe(initialId.toString(), childrenCallback)
        // The loop may still run once more after this, but it will not reschedule.
        active = false
    }

    class Factory(
        private val app: Context,
        private val initialId: Long,
        private val mediaID: String,
        private val playTypeEnum: MediaSessionManager.PlayType,
    ) : ViewModelProvider.NewInstanceFactory() {
        /**
         * Forwards its stored arguments to the constructor; the unchecked cast assumes modelClass
         * is PlayerViewModel.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            PlayerViewModel(app, initialId, mediaID, playTypeEnum) as T
    }
}
