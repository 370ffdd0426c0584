/*
 * Prepares a Robolectric process for screen tests. It starts a Backend and points garlavan.api.url
 * at it, and clears static singletons left in the JVM by earlier tests. It registers ten-minute
 * media for files 1 to 20 with ShadowMediaPlayer and swaps the media session system service for
 * proxies that keep session state in memory. It also creates MusicService and registers its binder
 * for binding. Tests build a Host first, drive activities through await and next, and call stop at
 * the end.
 */
package com.garlavan.app

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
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
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.media.MediaBrowserServiceCompat
import app.media.session.MediaSessionManager
import com.akexorcist.localizationactivity.core.LanguageSetting
import com.garlavan.dependency.database.GarlavanDatabase
import com.garlavan.app.ui.player.PlayerActivity
import com.garlavan.media.MusicService
import com.tonyodev.fetch2.Fetch
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.Locale
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import stub.backend.Backend

/**
 * The host's part under Robolectric: the backend stand-in on 127.0.0.1, the device's media player
 * (media info for the stand-in's files) and media session service, and the media service bound.
 */
class Host {
    val app = RuntimeEnvironment.getApplication() as GarlavanApplication
    val backend: Backend = Backend.start(0).also { System.setProperty("garlavan.api.url", it.baseUrl()) }
    /**
     * The files URL is the base URL with service/api/ swapped for files/, so …/service/api/
     * becomes …/files/, and 1.mp3 is appended for media 1.
     */
    val files = backend.baseUrl().replace("service/api/", "files/")
    val component = ComponentName(app, MusicService::class.java)
    val service: ServiceController<MusicService>

    init {
        // A new process has none of the singletons an earlier test left in the JVM.
        ReflectionHelpers.getStaticField<MutableMap<*, *>>(Fetch.Impl::class.java, "INSTANCES").clear()
        ReflectionHelpers.setStaticField(GarlavanDatabase::class.java, "INSTANCE", null)
        ReflectionHelpers.setStaticField(LanguageSetting::class.java, "defaultLanguage", Locale.ENGLISH)
        ReflectionHelpers.setStaticField(PlayerActivity::class.java, "lastAdShownTime", 0L)
        val lifecycle = ReflectionHelpers.getStaticField<Any>(Class.forName("com.blankj.utilcode.util.UtilsActivityLifecycleImpl"), "INSTANCE")
        ReflectionHelpers.getField<MutableList<*>>(lifecycle, "mActivityList").clear()
        // MediaInfo(600_000, 0) gives each of the 20 files a duration of 600000 ms and no
        // preparation delay.
        for (id in 1..20) ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("$files$id.mp3"), ShadowMediaPlayer.MediaInfo(600_000, 0))
        val sessions = app.getSystemService(android.media.session.MediaSessionManager::class.java)
        val system = ReflectionHelpers.getField<ISessionManager>(sessions, "mService")
        // Only createSession is answered with a proxied session built around the callback in
        // argument 1. Every other call goes to the original binder kept in system.
        ReflectionHelpers.setField(sessions, "mService", proxy<ISessionManager> { m, a ->
            if (m.name == "createSession") session(a[1] as ISessionCallback) else m.invoke(system, *a)
        })
        service = Robolectric.buildService(MusicService::class.java).create()
        // bindService for component then gets the binder the created service returns for the media
        // browser action.
        shadowOf(app).setComponentNameAndServiceForBindService(component, service.get().onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)))
        // The MediaSessionManager singleton is cleared after the service is created and bound.
        ReflectionHelpers.setStaticField(MediaSessionManager::class.java, "instance", null)
    }

    fun stop() {
        // The service is destroyed before the Backend stops.
        service.destroy()
        backend.stop()
    }

    /**
     * done is checked before each idle, so a condition already true returns without running the
     * looper. Otherwise the loop idles every 10 ms and throws IllegalStateException after 30 s.
     */
    fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** The next activity the app starts, opened as the system would. */
    fun next(): Activity {
        var intent: Intent? = null
        // nextStartedActivity removes the intent from the shadow's queue, so each started activity
        // is handed out once.
        await { shadowOf(app).nextStartedActivity?.also { intent = it } != null }
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent!!.component!!.className) as Class<Activity>
        // The activity is built from the very intent the app started, so its extras reach it, and
        // setup runs it through the lifecycle to resumed.
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The texts a user sees on the screen. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Stands in for the system's media session service, which Robolectric leaves empty. */
    private fun session(callback: ISessionCallback): ISession {
        var metadata: MediaMetadata? = null
        var state: PlaybackState? = null
        val listeners = mutableListOf<ISessionControllerCallback>()
        // The controller reads state that the session's setters store. sendMediaButton wraps the
        // KeyEvent in an ACTION_MEDIA_BUTTON intent and reports true. Other names map send to on,
        // so sendSkipToNext calls onSkipToNext with the package in argument 0, two zeros, and the
        // remaining arguments. A name with no match returns null.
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
        // Each setter first notifies the registered listeners and then stores the value, so a
        // controller that registers later still reads the latest metadata and state.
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

    /**
     * Every proxy has its own Binder for asBinder, plus identity-based equals and hashCode. A null
     * answer becomes false, 0 or 0L for primitive return types, because an invocation handler
     * returning null for a primitive throws NullPointerException.
     */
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

/** Robolectric's MediaController only replays what a test sets; this one talks to the session (robolectric.properties). */
@Implements(MediaController::class)
class RealMediaController
