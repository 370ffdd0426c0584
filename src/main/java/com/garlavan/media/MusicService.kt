/*
 * Plays a queue of MediaModel items through one MediaPlayer, driven by media session commands.
 * onLoadChildren fetches a list, either finished downloads or an album's or playlist's media, and
 * keeps it as loaded. Playing an id from that list makes it the queue, and load, play, skip and
 * stop move through it. Each step publishes metadata and state to the session, and publishState
 * also keeps or drops the foreground notification. Positions are stored on pause, stop, item
 * change and destroy, and reset to 0 when an item finishes.
 */
package com.garlavan.media

import android.app.PendingIntent
import android.content.Intent
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.os.Build
import android.os.Bundle
import android.os.ResultReceiver
import android.support.v4.media.MediaBrowserCompat.MediaItem
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.support.v4.media.session.PlaybackStateCompat.REPEAT_MODE_ALL
import android.support.v4.media.session.PlaybackStateCompat.REPEAT_MODE_ONE
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.media.MediaBrowserServiceCompat
import androidx.media.session.MediaButtonReceiver
import app.api.ApiService
import app.media.session.MediaSessionManager.PlayType
import app.media.session.MediaSessionManager.PlayTypeData
import app.repository.RemainingMediaRepository
import com.garlavan.dependency.data.model.MediaModel
import com.google.gson.Gson
import com.tonyodev.fetch2.Fetch
import com.tonyodev.fetch2.Status
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

/**
 * One id for both the foreground and the paused notification, so each new one replaces the last.
 */
private const val NOTIFICATION_ID = 0xb339
/**
 * Session event clients get when a list cannot be fetched or an item cannot be played.
 */
private const val NETWORK_FAILURE = "com.garlavan.media2.session.NETWORK_FAILURE"
private const val ACTIONS = PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PAUSE or
        PlaybackStateCompat.ACTION_PLAY_PAUSE or PlaybackStateCompat.ACTION_STOP or
        PlaybackStateCompat.ACTION_SEEK_TO or PlaybackStateCompat.ACTION_SKIP_TO_NEXT or
        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID or
        PlaybackStateCompat.ACTION_SET_REPEAT_MODE

/**
 * Plays albums, playlists and downloads with MediaPlayer behind a media session, for
 * app.media.session.MediaSessionManager. The children of a subscription id
 * ({"parentId","playTypeEnum"}) carry MediaModel ids; playing one makes that list the queue.
 */
class MusicService : MediaBrowserServiceCompat(), KodeinAware {
    override val kodein by closestKodein()
    private val api: ApiService by instance()
    private val fetch: Fetch by instance()
    private val remaining: RemainingMediaRepository by instance()

    private lateinit var session: MediaSessionCompat
    private lateinit var notificationBuilder: MediaNotificationBuilder
    private lateinit var noisyReceiver: BecomingNoisyReceiver
    /**
     * One player is reused for every item, and reset clears it before each new data source.
     */
    private val player = MediaPlayer()
    private val disposables = CompositeDisposable()
    /**
     * The list last sent to a subscriber. queue is the list being played, and index -1 means
     * nothing has been loaded yet.
     */
    private var loaded = listOf<MediaModel>()
    private var queue = listOf<MediaModel>()
    private var index = -1
    /**
     * True only from onPrepared until the next reset. Position and duration are read from the
     * player only while it holds, since MediaPlayer does not allow those calls before preparation.
     */
    private var prepared = false
    /**
     * Tells onPrepared whether to start playback. A pause during buffering clears it, so the item
     * ends up paused.
     */
    private var playWhenReady = true
    /** A resume position asked for while the media still loads. */
    private var seekOnPrepared = 0
    private var speed = 1f
    private var repeatMode = PlaybackStateCompat.REPEAT_MODE_NONE
    /**
     * The last published state, which a seek or speed change publishes again.
     */
    private var state = PlaybackStateCompat.STATE_NONE

    override fun onCreate() {
        super.onCreate()
        session = MediaSessionCompat(this, "MusicService").apply {
            setCallback(SessionCallback())
            packageManager.getLaunchIntentForPackage(packageName)?.let {
                setSessionActivity(PendingIntent.getActivity(this@MusicService, 0, it, PendingIntent.FLAG_IMMUTABLE))
            }
            isActive = true
        }
        sessionToken = session.sessionToken
        notificationBuilder = MediaNotificationBuilder(this)
        noisyReceiver = BecomingNoisyReceiver(this, session.sessionToken)
        // Runs when prepareAsync finishes. It applies any pending resume position first, then
        // publishes the player's real duration, then either starts playback or stays paused.
        player.setOnPreparedListener {
            prepared = true
            if (seekOnPrepared > 0) player.seekTo(seekOnPrepared)
            publishMetadata()
            if (playWhenReady) play() else publishState(PlaybackStateCompat.STATE_PAUSED)
        }
        player.setOnSeekCompleteListener { publishState(state) }
        player.setOnCompletionListener { onCompletion() }
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        player.setOnErrorListener { _, _, _ -> fail(); true }
    }

    /** Media buttons, including the notification's actions, arrive here from MediaButtonReceiver. */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        MediaButtonReceiver.handleIntent(session, intent)
        return START_NOT_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        stop()
    }

    override fun onDestroy() {
        // Saved before release, because savePosition reads the player's current position.
        savePosition()
        disposables.dispose()
        noisyReceiver.unregister()
        session.release()
        player.release()
        super.onDestroy()
    }

    /**
     * Only this app's own package may browse; any other caller gets null and is refused.
     */
    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?) =
        if (clientPackageName == packageName) BrowserRoot("/", null) else null

    override fun onLoadChildren(parentId: String, result: Result<List<MediaItem>>) {
        // The parent id is PlayTypeData written as JSON. For albums and playlists its parentId
        // must parse as a number.
        val id = Gson().fromJson(parentId, PlayTypeData::class.java)
        val done = { list: List<MediaModel> ->
            loaded = list
            result.sendResult(list.map {
                MediaItem(MediaDescriptionCompat.Builder().setMediaId(it.id.toString()).setTitle(it.title)
                    .setSubtitle(it.channel?.title).build(), MediaItem.FLAG_PLAYABLE)
            })
        }
        // Detaching lets the result be sent later from the download or network callback.
        result.detach()
        if (id.playTypeEnum == PlayType.DOWNLOAD) fetch.getDownloads { downloads ->
            // A finished download plays its file; the media JSON travels in its "model" header.
            done(downloads.filter { it.status == Status.COMPLETED }.mapNotNull {
                // A download whose header gives no model is dropped. Each kept model has its URL
                // replaced with the local file path.
                Gson().fromJson(it.headers["model"], MediaModel::class.java)?.apply { url = it.file }
            })
        } else disposables.add(
            (if (id.playTypeEnum == PlayType.ALBUM) api.getMedia(albumId = id.parentId.toLong())
            else api.getMedia(playlistId = id.parentId.toLong()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ done(it.data) }, {
                    // A failed fetch sends null as the result and tells clients through the
                    // failure event.
                    result.sendResult(null)
                    session.sendSessionEvent(NETWORK_FAILURE, null)
                })
        )
    }

    private inner class SessionCallback : MediaSessionCompat.Callback() {
        override fun onPlayFromMediaId(mediaId: String?, extras: Bundle?) {
            // An id found in the latest listed items switches the queue to that list. Otherwise
            // the id is looked up in the current queue, and an id in neither is ignored.
            val list = if (loaded.any { it.id.toString() == mediaId }) loaded else queue
            val i = list.indexOfFirst { it.id.toString() == mediaId }
            if (i < 0) return
            queue = list
            load(i)
        }

        /**
         * Resumes a prepared item, or reloads the current one after a stop or failure reset it.
         * With nothing loaded it does nothing.
         */
        override fun onPlay() = if (prepared) play() else if (index >= 0) load(index) else Unit

        override fun onPause() {
            // Cleared first, so an item still buffering does not start once it is prepared.
            playWhenReady = false
            if (prepared && player.isPlaying) player.pause()
            noisyReceiver.unregister()
            savePosition()
            publishState(PlaybackStateCompat.STATE_PAUSED)
        }

        override fun onStop() = stop()

        override fun onSkipToNext() = skip(1)

        override fun onSkipToPrevious() = skip(-1)

        override fun onSeekTo(pos: Long) {
            // Before preparation the position is kept and applied in onPrepared; load resets it to
            // 0.
            if (prepared) player.seekTo(pos.toInt()) else seekOnPrepared = pos.toInt()
        }

        override fun onSetRepeatMode(mode: Int) {
            repeatMode = mode
            session.setRepeatMode(mode)
        }

        /** "CUSTOM_ACTION_SPEED": MediaPlayer has no silence skipping, so "skipSilence" is ignored. */
        override fun onCommand(command: String?, extras: Bundle?, cb: ResultReceiver?) {
            if (command != "CUSTOM_ACTION_SPEED") return
            speed = extras?.getFloat("speed", 1f) ?: 1f
            // Applied at once only while playing; otherwise play applies it at the next start.
            if (state == PlaybackStateCompat.STATE_PLAYING) applySpeed()
            publishState(state)
        }
    }

    private fun load(i: Int) {
        savePosition()
        index = i
        prepared = false
        playWhenReady = true
        seekOnPrepared = 0
        player.reset()
        publishMetadata()
        // Started as a foreground service before the buffering state below calls startForeground.
        ContextCompat.startForegroundService(this, Intent(this, MusicService::class.java))
        publishState(PlaybackStateCompat.STATE_BUFFERING)
        try {
            // An item without a URL fails instead of preparing, and fail reports this to clients.
            player.setDataSource(queue[i].url ?: return fail())
            player.prepareAsync()
        } catch (e: Exception) {
            fail()
        }
    }

    private fun play() {
        playWhenReady = true
        applySpeed()
        player.start()
        noisyReceiver.register()
        publishState(PlaybackStateCompat.STATE_PLAYING)
    }

    /** Setting the speed starts a prepared player, so it is only set while playing. */
    private fun applySpeed() {
        // PlaybackParams needs API 23. On older devices the speed is still published but not
        // applied.
        if (Build.VERSION.SDK_INT >= 23) player.playbackParams = PlaybackParams().setSpeed(speed)
    }

    private fun skip(step: Int) {
        // Past either end, REPEAT_MODE_ALL wraps with floorMod. With 3 items, next from index 2
        // gives 3, which wraps to 0, and previous from 0 gives -1, which wraps to 2. Without it
        // the step is ignored.
        val i = index + step
        if (i in queue.indices) load(i)
        else if (repeatMode == REPEAT_MODE_ALL && queue.isNotEmpty()) load(Math.floorMod(i, queue.size))
    }

    /** A finished media is stored at 0, so it starts over next time. */
    private fun onCompletion() {
        remaining.add(queue[index].id.toString(), 0)
        prepared = false
        // Repeat-one replays the item. The last item without repeat-all stops the service, and any
        // other case moves to the next item.
        when {
            repeatMode == REPEAT_MODE_ONE -> load(index)
            index + 1 < queue.size || repeatMode == REPEAT_MODE_ALL -> skip(1)
            else -> stop()
        }
    }

    private fun stop() {
        // The position is saved before reset clears it. stopSelf ends the service once no client
        // is bound.
        savePosition()
        prepared = false
        player.reset()
        noisyReceiver.unregister()
        publishState(PlaybackStateCompat.STATE_NONE)
        stopSelf()
    }

    private fun fail() {
        prepared = false
        player.reset()
        publishState(PlaybackStateCompat.STATE_ERROR)
        session.sendSessionEvent(NETWORK_FAILURE, null)
    }

    private fun savePosition() {
        // Stored in milliseconds under the item's id as a string, and only while a prepared item
        // is loaded.
        if (prepared) remaining.add(queue[index].id.toString(), player.currentPosition.toLong())
    }

    /** The whole MediaModel goes out as JSON in GENRE; the players read it back from there. */
    private fun publishMetadata() {
        val media = queue[index]
        // Before preparation the duration comes from the model, multiplied by 1000 into the
        // milliseconds the key expects, so 180 becomes 180000. onPrepared later publishes the
        // player's own value.
        session.setMetadata(MediaMetadataCompat.Builder()
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, media.id.toString())
            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, media.title)
            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, media.channel?.title)
            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, media.album.title)
            .putLong(MediaMetadataCompat.METADATA_KEY_DURATION,
                if (prepared) player.duration.toLong() else media.duration * 1000)
            .putString(MediaMetadataCompat.METADATA_KEY_GENRE, Gson().toJson(media))
            .build())
    }

    /** Playing and buffering keep the service in the foreground; a pause leaves the notification. */
    private fun publishState(newState: Int) {
        state = newState
        session.setPlaybackState(PlaybackStateCompat.Builder().setActions(ACTIONS)
            .setState(newState, if (prepared) player.currentPosition.toLong() else 0L, speed).build())
        when {
            index < 0 -> Unit
            newState == PlaybackStateCompat.STATE_PLAYING || newState == PlaybackStateCompat.STATE_BUFFERING ->
                startForeground(NOTIFICATION_ID, notificationBuilder.buildNotification(session.sessionToken))
            newState == PlaybackStateCompat.STATE_PAUSED -> {
                // Leaves the foreground but keeps the notification, then posts it again so it
                // shows the paused state.
                stopForeground(false)
                NotificationManagerCompat.from(this)
                    .notify(NOTIFICATION_ID, notificationBuilder.buildNotification(session.sessionToken))
            }
            else -> stopForeground(true)
        }
    }
}
