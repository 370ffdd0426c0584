/*
 * Backs a mini media player by turning the music service's session state into LiveData for the UI:
 * the current media model, the play/pause icon and the playback position. At construction it
 * observes the shared session manager's playback state and metadata forever and starts a 100 ms
 * handler loop that estimates the position from the last known state. playMedia subscribes to an
 * album, starts the requested item if nothing is active and seeks to a saved position. onCleared
 * removes both observers and ends the loop.
 */
package com.garlavan.app.ui.miniMediaPlayer

import android.content.ComponentName
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.repository.RemainingMediaRepository
import app.media.session.MediaDefaults
import app.media.session.MediaSessionManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.garlavan.app.R
import com.garlavan.app.base.BaseViewModel
import com.garlavan.dependency.data.model.MediaModel
import com.garlavan.media.MusicService
import org.kodein.di.generic.instance

/**
 * The context is cast to AppCompatActivity, so passing any other Context throws ClassCastException
 * at construction.
 */
class MiniPlayerViewModel(app: Context) : BaseViewModel(app as AppCompatActivity) {

    val mediaModel = MutableLiveData<MediaModel>()

    private var playbackState = MediaDefaults.emptyPlaybackState  // updated by playbackObserver
    /**
     * Initial values are posted, not set, so value stays null until the main looper runs; the
     * progress loop checks for that null.
     */
    val position = MutableLiveData<Long>().apply { postValue(0L) }
    val playIconRes = MutableLiveData<Int>().apply { postValue(R.drawable.img_placeholder_album) }
    /**
     * Cleared in onCleared; a runnable already queued still runs once, then stops rescheduling
     * itself.
     */
    private var active = true
    private val handler = Handler(Looper.getMainLooper())

    /** Updates the playback position every 100 ms while active. */
    private fun scheduleProgressUpdate(): Boolean = handler.postDelayed(
        {
            val state = playbackState
            val newPosition = if (state.state == PlaybackStateCompat.STATE_PLAYING) {
                // For example, a state at position 5000 ms updated 1000 ms ago at speed 1.0 gives
                // 6000 ms.
                val timeDiff = SystemClock.elapsedRealtime() - state.lastPositionUpdateTime
                (state.position + timeDiff * state.playbackSpeed).toLong()
            } else {
                state.position
            }

            // Posting only on change avoids waking observers every 100 ms while paused.
            if (position.value == null || position.value != newPosition)
                position.postValue(newPosition)
            if (active)
                scheduleProgressUpdate()
        },
        100
    )

    private fun computeIconRes(state: Int, isPlaying: Boolean): Int {
        return when {
            // No session state yields 0 rather than a drawable id.
            state == PlaybackStateCompat.STATE_NONE -> 0
            isPlaying -> R.drawable.ic_pause
            else -> R.drawable.ic_play
        }
    }

    /** Start/Pause. By default starts unless the state is buffering or playing. */
    fun setPlaying(play: Boolean = connection.playbackState.value?.let {
        it.state != PlaybackStateCompat.STATE_BUFFERING &&
                it.state != PlaybackStateCompat.STATE_PLAYING
    } ?: false) {
        if (play)
            connection.transportControls?.play()
        else
            connection.transportControls?.pause()
    }

    fun stop() {
        connection.transportControls?.stop()
    }

    /**
     * Relies on the default argument of setPlaying to pick play or pause from the current state.
     */
    fun togglePlayPause() = setPlaying()

    fun playMedia(albumId: Long, mediaId: String) {
        connection.subscribe(
            MediaSessionManager.PlayType.ALBUM,
            albumId.toString(),
            object : MediaBrowserCompat.SubscriptionCallback() {
                override fun onChildrenLoaded(parentId: String, children: List<MediaBrowserCompat.MediaItem>) {
                    val currentMetadata = connection.metadata.value
                    val controls = connection.transportControls
                    val state = connection.playbackState.value
                    // Paused and buffering count as active here, so a paused track is not
                    // replaced.
                    val isPlaying = state?.let {
                        it.state == PlaybackStateCompat.STATE_PAUSED
                                ||
                                it.state == PlaybackStateCompat.STATE_PLAYING
                                ||
                                it.state == PlaybackStateCompat.STATE_BUFFERING
                    } ?: false
                    if (!isPlaying && mediaId != currentMetadata?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID))
                        // The pause is sent right after, so the new item is loaded but left
                        // paused.
                        controls?.playFromMediaId(mediaId, null).also {
                            setPlaying(false)
                        }
                    // The saved position is applied only when mediaId is, or has just been made,
                    // the current item, never to another track that is playing or paused.
                    val recordedDuration = remainingMediaRepository.findMedia(mediaId)
                    // A saved position of 12000 ms seeks there; 8000 ms is ignored and the item
                    // starts from the beginning.
                    if (recordedDuration != null
                        &&
                        recordedDuration.currentPosition > 10000
                        &&
                        (!isPlaying || mediaId == currentMetadata?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID))
                    ){
                        connection.transportControls?.seekTo(recordedDuration.currentPosition)
                    }
                }
            }
        )
    }

    override fun onCleared() {
        super.onCleared()
        // The observers were added with observeForever, so they stay registered until removed
        // here.
        connection.playbackState.removeObserver(playbackObserver)
        connection.metadata.removeObserver(metadataObserver)
        active = false
    }

    private val playbackObserver = object : Observer<PlaybackStateCompat> {
        override fun onChanged(state: PlaybackStateCompat?) {
            // A null state falls back to the empty default, so the icon and the loop never read
            // null.
            playbackState = state ?: MediaDefaults.emptyPlaybackState
            // Buffering shows the pause icon too, matching the running state.
            playIconRes.postValue(
                computeIconRes(
                    playbackState.state,
                    playbackState.state == PlaybackStateCompat.STATE_PLAYING ||
                            playbackState.state == PlaybackStateCompat.STATE_BUFFERING
                )
            )
        }
    }

    private val metadataObserver = object : Observer<MediaMetadataCompat> {
        override fun onChanged(metadata: MediaMetadataCompat) {
            val duration = metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION)
            // getLong returns 0 when the duration key is absent, so metadata without a duration is
            // skipped.
            if (duration == 0L)
                return

            // The genre field carries the media model as JSON
            val mediaId = metadata.getString(MediaMetadataCompat.METADATA_KEY_GENRE)
            mediaId?.let {
                // A null genre posts nothing, leaving the previous model in place.
                val model = Gson().fromJson<MediaModel>(it, object : TypeToken<MediaModel>() {}.type)
                mediaModel.postValue(model)
            }
        }
    }

    /**
     * A shared instance for the MusicService component, also used by the observers and controls
     * above.
     */
    private val connection: MediaSessionManager = MediaSessionManager.getInstance(
        app,
        ComponentName(app, MusicService::class.java)
    )

    /**
     * Resolved by the delegate on first access, which happens in onChildrenLoaded.
     */
    private val remainingMediaRepository: RemainingMediaRepository by instance()

    class MiniPlayerViewModelFactory(private val app: Context) : ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel?> create(modelClass: Class<T>): T = MiniPlayerViewModel(app) as T
    }

    /**
     * Initializers and init blocks run in textual order, so this block must stay below connection
     * and both observers, or it would use them before they are assigned.
     */
    init {
        // initialize listeners
        connection.playbackState.observeForever(playbackObserver)
        connection.metadata.observeForever(metadataObserver)

        // progress loop
        scheduleProgressUpdate()
    }
}
