package com.garlavan.media

import android.content.ComponentName
import android.content.Intent
import android.media.AudioManager
import android.media.MediaMetadata
import android.media.session.ISession
import android.media.session.ISessionCallback
import android.media.session.ISessionController
import android.media.session.ISessionControllerCallback
import android.media.session.ISessionManager
import android.media.session.MediaController
import android.media.session.PlaybackState
import android.os.Binder
import android.os.Bundle
import android.os.Looper
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.KeyEvent
import androidx.media.MediaBrowserServiceCompat
import app.media.session.MediaSessionManager
import app.repository.RemainingMediaRepository
import com.garlavan.app.GarlavanApplication
import com.garlavan.dependency.data.model.MediaModel
import com.google.gson.Gson
import java.io.IOException
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import stub.backend.Backend

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MusicServiceTest.RealMediaController::class])
class MusicServiceTest {
    /** Robolectric's MediaController only replays what a test sets; this one talks to the session. */
    @Implements(MediaController::class)
    class RealMediaController

    private val app = RuntimeEnvironment.getApplication() as GarlavanApplication
    private lateinit var backend: Backend
    private lateinit var files: String
    private lateinit var service: ServiceController<MusicService>
    private lateinit var manager: MediaSessionManager

    @Before
    fun connect() {
        backend = Backend.start(0)
        System.setProperty("garlavan.api.url", backend.baseUrl())
        files = backend.baseUrl().replace("service/api/", "files/")
        for (id in 1..3) ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("$files$id.mp3"), ShadowMediaPlayer.MediaInfo(600_000, 0))
        val sessions = app.getSystemService(android.media.session.MediaSessionManager::class.java)
        val system = ReflectionHelpers.getField<ISessionManager>(sessions, "mService")
        ReflectionHelpers.setField(sessions, "mService", proxy<ISessionManager> { m, a ->
            if (m.name == "createSession") session(a[1] as ISessionCallback) else m.invoke(system, *a)
        })
        service = Robolectric.buildService(MusicService::class.java).create()
        val component = ComponentName(app, MusicService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(component, service.get().onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)))
        ReflectionHelpers.setStaticField(MediaSessionManager::class.java, "instance", null)
        manager = MediaSessionManager.factory.getInstance(app, component)
        await { manager.connected.value == true }
    }

    @After
    fun stop() {
        service.destroy()
        backend.stop()
    }

    @Test
    fun albumChildrenPlayWithStateAndMetadata() {
        assertEquals(listOf("1", "2", "3"), album().map { it.mediaId })
        play("2")
        val metadata = manager.metadata.value!!
        assertEquals("2", metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID))
        assertEquals(600_000L, metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION))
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
        app.sendBroadcast(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
        await { state().state == PlaybackStateCompat.STATE_PAUSED }
    }

    @Test
    fun failingUrlSendsNetworkFailure() {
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
        shadowOf(Looper.getMainLooper()).idle()
        val intents = generateSequence { shadowOf(app).nextStartedService }
        service.withIntent(intents.first { it.action == Intent.ACTION_MEDIA_BUTTON }).startCommand(0, 0)
        await { state().state == PlaybackStateCompat.STATE_PAUSED }
    }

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
        await { state().state == PlaybackStateCompat.STATE_PLAYING && mediaId() == mediaId }
    }

    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * Stands in for the system's media session service, which Robolectric leaves empty: controller
     * calls go to the session's callbacks, and what the session sets goes to the controllers.
     */
    private fun session(callback: ISessionCallback): ISession {
        var metadata: MediaMetadata? = null
        var state: PlaybackState? = null
        val listeners = mutableListOf<ISessionControllerCallback>()
        val controller = proxy<ISessionController> { m, a ->
            when (m.name) {
                "registerCallback" -> listeners.add(a[1] as ISessionControllerCallback)
                "getMetadata" -> metadata
                "getPlaybackState" -> state
                "sendMediaButton" -> callback.onMediaButtonFromController(a[0] as String, 0, 0,
                    Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, a[1] as KeyEvent)).let { true }
                else -> ISessionCallback::class.java.methods
                    .find { it.name == "on" + m.name.removePrefix("send").replaceFirstChar { it.uppercaseChar() } }
                    ?.invoke(callback, a[0], 0, 0, *a.drop(1).toTypedArray())
            }
        }
        return proxy { m, a ->
            when (m.name) {
                "getController" -> controller
                "setMetadata" -> listeners.forEach { it.onMetadataChanged(a[0] as MediaMetadata?) }.also { metadata = a[0] as MediaMetadata? }
                "setPlaybackState" -> listeners.forEach { it.onPlaybackStateChanged(a[0] as PlaybackState?) }.also { state = a[0] as PlaybackState? }
                "sendEvent" -> listeners.forEach { it.onEvent(a[0] as String, a[1] as Bundle?) }
                else -> null
            }
        }
    }

    private inline fun <reified T> proxy(crossinline answer: (Method, Array<Any?>) -> Any?): T {
        val binder = Binder()
        return Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { self, m, args ->
            val a = args ?: arrayOf()
            when (m.name) {
                "asBinder" -> binder
                "hashCode" -> System.identityHashCode(self)
                "equals" -> self === a[0]
                "toString" -> T::class.java.simpleName
                else -> answer(m, a) ?: when (m.returnType) {
                    Boolean::class.javaPrimitiveType -> false
                    Int::class.javaPrimitiveType -> 0
                    Long::class.javaPrimitiveType -> 0L
                    else -> null
                }
            }
        } as T
    }
}
