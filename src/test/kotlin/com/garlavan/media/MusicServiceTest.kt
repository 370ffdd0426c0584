/*
 * Checks album browsing and playback through a MediaSessionManager under Robolectric, reading
 * results from the manager's connected, metadata, playbackState and networkFailure values. JUnit
 * makes a new instance for each test, so each test gets its own Host, whose app, files and service
 * it uses. connect waits until the manager is connected, and stop calls host.stop after the test.
 * Commands go in through transport controls, a custom command, a broadcast or the foreground
 * notification's action. Checks on their asynchronous results wait through host.await instead of
 * asserting at once.
 */
package com.garlavan.media

import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.os.Looper
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import app.media.session.MediaSessionManager
import app.repository.RemainingMediaRepository
import com.garlavan.dependency.data.model.MediaModel
import com.google.gson.Gson
import java.io.IOException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.garlavan.app.Host
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class MusicServiceTest {
    private val host = Host()
    private val app = host.app
    private val files = host.files
    private val service = host.service
    private lateinit var manager: MediaSessionManager

    @Before
    fun connect() {
        manager = MediaSessionManager.factory.getInstance(app, host.component)
        await { manager.connected.value == true }
    }

    @After
    fun stop() = host.stop()

    @Test
    fun albumChildrenPlayWithStateAndMetadata() {
        assertEquals(listOf("1", "2", "3"), album().map { it.mediaId })
        play("2")
        val metadata = manager.metadata.value!!
        assertEquals("2", metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID))
        // 600_000 ms is ten minutes.
        assertEquals(600_000L, metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION))
        // The genre field carries the whole media as JSON, and Gson reads it back so its id and
        // title can be checked.
        val media = Gson().fromJson(metadata.getString(MediaMetadataCompat.METADATA_KEY_GENRE), MediaModel::class.java)
        assertEquals(2 to "Bugs We Loved", media.id to media.title)
    }

    @Test
    fun pauseSkipSeekSpeedAndNoisy() {
        play("1")
        val controls = manager.getTransportControls()!!
        controls.pause()
        await { state().state == PlaybackStateCompat.STATE_PAUSED }
        controls.skipToNext()
        await { state().state == PlaybackStateCompat.STATE_PLAYING && mediaId() == "2" }
        controls.seekTo(30_000)
        await { state().position == 30_000L }
        manager.sendCommand("CUSTOM_ACTION_SPEED", Bundle().apply { putFloat("speed", 1.5f); putBoolean("skipSilence", true) })
        await { state().playbackSpeed == 1.5f }
        // The noisy-audio broadcast, as sent on unplugging headphones, has to pause playback.
        app.sendBroadcast(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        await { state().state == PlaybackStateCompat.STATE_PAUSED }
    }

    @Test
    fun failingUrlSendsNetworkFailure() {
        // Robolectric's MediaPlayer throws this IOException when files followed by "3.mp3" is set
        // as its data source, and that must surface as networkFailure.
        ShadowMediaPlayer.addException(DataSource.toDataSource("${files}3.mp3"), IOException("unreachable"))
        album()
        manager.getTransportControls()!!.playFromMediaId("3", null)
        await { manager.networkFailure.value == true }
    }

    @Test
    fun positionIsStoredAndFoundByMediaId() {
        play("1")
        manager.getTransportControls()!!.seekTo(42_000)
        await { state().position == 42_000L }
        manager.getTransportControls()!!.pause()
        val repository = app.kodein.direct.instance<RemainingMediaRepository>()
        await { repository.findMedia("1")?.currentPosition == 42_000L }
    }

    @Test
    fun notificationWhilePlayingAndItsPauseActionPauses() {
        play("1")
        val notification = shadowOf(service.get()).lastForegroundNotification!!
        notification.actions.first { it.title == "Pause" }.actionIntent.send()
        // Sending the action only posts work to the main looper; idling the looper records the
        // service start that follows.
        shadowOf(Looper.getMainLooper()).idle()
        // nextStartedService returns recorded intents one at a time and null once none remain,
        // which ends the sequence; first throws if no media-button intent comes.
        val intents = generateSequence { shadowOf(app).nextStartedService }
        // Robolectric does not run started intents through the service, so the test passes this
        // one to its onStartCommand.
        service.withIntent(intents.first { it.action == Intent.ACTION_MEDIA_BUTTON }).startCommand(0, 0)
        await { state().state == PlaybackStateCompat.STATE_PAUSED }
    }

    /**
     * Throws while no playback state has been published.
     */
    private fun state() = manager.playbackState.value!!

    private fun mediaId() = manager.metadata.value?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)

    private fun album(): List<MediaBrowserCompat.MediaItem> {
        var items: List<MediaBrowserCompat.MediaItem>? = null
        manager.subscribe(MediaSessionManager.PlayType.ALBUM, "1", object : MediaBrowserCompat.SubscriptionCallback() {
            override fun onChildrenLoaded(parentId: String, children: List<MediaBrowserCompat.MediaItem>) {
                items = children
            }
        })
        await { items != null }
        return items!!
    }

    private fun play(mediaId: String) {
        album()
        manager.getTransportControls()!!.playFromMediaId(mediaId, null)
        // Returns only once playback runs and the metadata names the requested media.
        await { state().state == PlaybackStateCompat.STATE_PLAYING && mediaId() == mediaId }
    }

    private fun await(done: () -> Boolean) = host.await(done)
}
