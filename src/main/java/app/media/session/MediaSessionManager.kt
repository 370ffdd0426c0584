/*
 * Connects to a media browser service and mirrors its session into LiveData: connection status, a
 * network-failure flag, playback state and metadata. Building the object starts the connection at
 * once. When onConnected fires, a controller is created from the session token, and its callback
 * pushes session changes into the LiveData fields, so commands and transport controls do nothing
 * before then. Subscriptions use a JSON id built from a play type and a parent id, and the map
 * from callback to id lets unsubscribe find that id again. The companion getInstance hands out one
 * shared instance.
 */
package app.media.session

import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

class MediaSessionManager(
    context: Context,
    serviceComponent: ComponentName
) {
    /**
     * This becomes true only in onConnected. It is false at start and after a suspension, a failed
     * connection or a destroyed session.
     */
    val connected = MutableLiveData<Boolean>()
    /**
     * Only the custom network-failure session event sets this to true; nothing here resets it
     * after init.
     */
    val networkFailure = MutableLiveData<Boolean>()
    val playbackState = MutableLiveData<PlaybackStateCompat>()
    val metadata = MutableLiveData<MediaMetadataCompat>()
    /**
     * Assigned in onConnected, so it stays null until the first connection succeeds.
     */
    private var controller: MediaControllerCompat? = null
    /**
     * Holds one id per callback. Subscribing the same callback again replaces its stored id.
     */
    private val subscriptions = mutableMapOf<MediaBrowserCompat.SubscriptionCallback, String>()
    /**
     * This must be declared before mediaBrowser, whose initializer passes it in. Kotlin runs
     * property initializers in textual order.
     */
    private val connectionCallback = ConnectionCallback(context)

    //////////////////////
    // MediaBrowser
    //////////////////////
    private val mediaBrowser: MediaBrowserCompat =
        MediaBrowserCompat(context, serviceComponent, connectionCallback, null)
            .apply { connect() }

    /////////////////////
    // PlaybackType
    ////////////////////
    data class PlayTypeData(val parentId: String, val playTypeEnum: PlayType)

    /**
     * The SerializedName values decide how Gson writes each constant into the subscription id.
     */
    enum class PlayType(val value: String) {
        @SerializedName("DOWNLOAD")
        DOWNLOAD("DOWNLOAD"),

        @SerializedName("ALBUM")
        ALBUM("ALBUM"),

        @SerializedName("PLAY_LIST")
        PLAY_LIST("PLAY_LIST"),
    }

    /////////////////////////////////
    // Transport Controls
    /////////////////////////////////
    @get:JvmName("transportControls")
    val transportControls get() = controller?.transportControls

    /**
     * The property getter is renamed to transportControls, so this function can take the JVM name
     * getTransportControls without a signature clash. Both return null until connected.
     */
    fun getTransportControls() = transportControls

    fun getController() = controller

    /**
     * Sends the command with a no-op callback, so any result the session returns is discarded.
     */
    fun sendCommand(
        command: String,
        params: Bundle?
    ): Boolean = sendCommandWithCallback(command, params) { _, _ -> }

    /**
     * The returned Boolean reports only whether the browser is connected. The command goes through
     * the controller when one exists.
     */
    fun sendCommandWithCallback(
        command: String,
        params: Bundle?,
        resultCallback: (Int, Bundle?) -> Unit
    ): Boolean =
        if (mediaBrowser.isConnected) {
            // Handler() binds to the calling thread's Looper, so the callback runs on that thread,
            // and the caller must be on a thread that has a Looper.
            controller?.sendCommand(command, params, object : ResultReceiver(Handler()) {
                override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                    resultCallback(resultCode, resultData)
                }
            })
            true
        } else false

    fun subscribe(
        playTypeEnum: PlayType,
        parentId: String,
        callback: MediaBrowserCompat.SubscriptionCallback
    ) {
        // For example, parentId "42" with ALBUM gives a JSON object holding parentId "42" and
        // playTypeEnum "ALBUM".
        val id = Gson().toJson(PlayTypeData(parentId, playTypeEnum))
        subscriptions[callback] = id
        mediaBrowser.subscribe(id, callback)
    }

    /**
     * The stored id is used rather than parentId. If the callback was never subscribed, this does
     * nothing and returns null.
     */
    fun unsubscribe(
        parentId: String,
        callback: MediaBrowserCompat.SubscriptionCallback
    ) = subscriptions.remove(callback)?.let { mediaBrowser.unsubscribe(it, callback) }

    private inner class ConnectionCallback(private val context: Context) :
        MediaBrowserCompat.ConnectionCallback() {
        override fun onConnected() {
            controller = MediaControllerCompat(context, mediaBrowser.sessionToken).apply {
                registerCallback(ControllerCallback())
            }
            connected.value = true
        }

        override fun onConnectionSuspended() {
            connected.value = false
        }

        override fun onConnectionFailed() {
            connected.value = false

        }
    }

    private inner class ControllerCallback : MediaControllerCompat.Callback() {
        override fun onQueueChanged(queue: MutableList<MediaSessionCompat.QueueItem>?) {

        }

        /**
         * Null is replaced with the default, so observers always receive a non-null state.
         */
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            playbackState.value = state ?: MediaDefaults.emptyPlaybackState
        }

        override fun onMetadataChanged(compat: MediaMetadataCompat?) {
            metadata.value = compat ?: MediaDefaults.emptyMetadata
        }

        /**
         * A destroyed session is reported the same way as a suspension, by setting connected to
         * false.
         */
        override fun onSessionDestroyed() {
            connectionCallback.onConnectionSuspended()
        }

        override fun onSessionEvent(event: String?, extras: Bundle?) {
            super.onSessionEvent(event, extras)

            when (event) {
                "com.garlavan.media2.session.NETWORK_FAILURE" -> {
                    networkFailure.value = true
                }
            }
        }
    }

    /**
     * Double-checked locking with a volatile field creates one instance. Later calls ignore their
     * arguments. The application context is stored so the singleton holds no Activity.
     */
    companion object factory {
        @Volatile
        private var instance: MediaSessionManager? = null

        fun getInstance(context: Context, serviceComponent: ComponentName) =
            instance ?: synchronized(this) {
                instance ?: MediaSessionManager(context.applicationContext, serviceComponent).also { instance = it }
            }
    }

    /**
     * This runs after mediaBrowser has called connect(). LiveData setValue must run on the main
     * thread, so the first getInstance call must happen there.
     */
    init {
        connected.value = false
        networkFailure.value = false
        playbackState.value = MediaDefaults.emptyPlaybackState
        metadata.value = MediaDefaults.emptyMetadata
    }
}
