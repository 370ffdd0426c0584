/*
 * Turns Firebase data messages whose "type" is "notification" into a system notification. Control
 * runs from onMessageReceived to handleNotification, which parses the JSON "payload" string, then
 * to showNotification, which builds the notification and asks buildIntent for the screen to open
 * on tap. buildIntent picks that screen from the payload's data_type and falls back to the home
 * screen on any failure. The only state kept between messages is a running count shown as the
 * notification number.
 */
package com.garlavan.app.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import app.media.session.MediaSessionManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.garlavan.app.R
import com.garlavan.app.ui.album.AlbumActivity
import com.garlavan.app.ui.channel.ChannelActivity
import com.garlavan.app.ui.home.HomeActivity
import com.garlavan.app.ui.player.PlayerActivity
import timber.log.Timber
import java.io.IOException
import java.net.URL

class FirebaseCloudMessagingService : FirebaseMessagingService() {

    /**
     * Incremented before each use, so the first notification from a service instance shows 1; as
     * an instance field it starts at 0 again with each new instance.
     */
    private var notificationCount = 0

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Timber.d("From: %s", remoteMessage.from)

        // Only data messages are acted on; a data map without a "type" key is just logged, and the
        // notification part below is never displayed.
        if (!remoteMessage.data.isNullOrEmpty()) {
            if (remoteMessage.data.containsKey("type"))
                handleNotification(remoteMessage.data)
            Timber.d("Message data payload: %s", remoteMessage.data)
        }

        val notification = remoteMessage.notification
        if (notification != null) {
            Timber.d("Message Notification Body: %s", notification.body)
        }
    }

    override fun onNewToken(token: String) {
        Timber.d("FireBase Token: %s", token)
    }

    private fun handleNotification(message: Map<String, String>) {
        val type = message["type"]
        // Any type other than "notification" is silently dropped.
        when (type) {
            "notification" -> {
                // The "payload" entry is a JSON string inside the data map, so it is parsed a
                // second time.
                val payload = Gson().fromJson(message["payload"], NotificationPayload::class.java)
                showNotification(message["title"], message["body"], payload)
            }
        }
    }

    /**
     * Reads data in the shape each type expects: an object with media_id and album_id for "play",
     * a numeric string for "album", a URL for "url", an id for "channel". Data "42" with type
     * "album" opens album 42; data "abc" throws NumberFormatException, and the catch opens the
     * home screen, as it does when data or media_id is missing.
     */
    private fun buildIntent(payload: NotificationPayload): Intent {
        return try {
            when (payload.dataType) {
                "play" -> {
                    val model = Gson().fromJson(
                        payload.data,
                        PlayNotificationModel::class.java
                    )
                    PlayerActivity.createIntent(
                        this,
                        model.mediaId!!,
                        model.albumId,
                        MediaSessionManager.PlayType.ALBUM
                    )
                }
                "album" -> AlbumActivity.newIntent(this, payload.data!!.asString.toLong())
                "url" -> Intent(Intent.ACTION_VIEW).apply { data = Uri.parse(payload.data!!.asString) }
                "channel" -> ChannelActivity.launcher.createIntent(this, payload.data!!.asString)
                else -> Intent(this, HomeActivity::class.java)
            }
        } catch (ex: Exception) {
            Intent(this, HomeActivity::class.java)
        }
    }

    private fun showNotification(title: String?, body: String?, payload: NotificationPayload) {
        val color = ContextCompat.getColor(this@FirebaseCloudMessagingService, R.color.colorPrimary)
        val ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val channelId = getString(R.string.notification_channel_id)
        val channelName = "FCM"
        // With request code 0 and FLAG_UPDATE_CURRENT, a later notification whose intent matches
        // an earlier one updates that PendingIntent's extras instead of creating a new one.
        val intent = PendingIntent.getActivity(
            this, 0,
            buildIntent(payload),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val notificationBuilder = NotificationCompat
            .Builder(this, channelId)
        notificationBuilder.setContentTitle(title)
        notificationBuilder.setContentText(body)
        notificationBuilder.setSound(ringtoneUri)
        notificationBuilder.setContentIntent(intent)
        notificationBuilder.setColor(color)
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
        // Lights and priority set on the builder apply only before Android O; from O on, the
        // channel below governs them.
        notificationBuilder.setLights(-0x10000, 1000, 300)
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX)
        notificationBuilder.setNumber(++notificationCount)
        notificationBuilder.setSmallIcon(R.drawable.ic_notification)
        // The action button reuses the content intent, so it opens the same screen as tapping the
        // notification.
        if (payload.actionTitle != null) {
            notificationBuilder.addAction(R.drawable.ic_check, payload.actionTitle, intent)
        }
        try {
            // The download blocks the calling thread; only "http" strings are tried, and an
            // IOException leaves the launcher icon set above and no big picture style.
            if (payload.image?.startsWith("http") == true) {
                val bmp = URL(payload.image).openConnection().getInputStream().use {
                    BitmapFactory.decodeStream(it)
                }
                notificationBuilder.setLargeIcon(bmp)
                val style = NotificationCompat.BigPictureStyle()
                style.bigPicture(bmp)
                // Null hides the large icon in the expanded view, so only the big picture shows
                // there.
                style.bigLargeIcon(null)
                notificationBuilder.setStyle(style)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Creating a channel whose id already exists does not change its importance, so these
        // settings take effect only on first creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val notificationChannel = NotificationChannel(channelId, channelName, importance)
            notificationChannel.description = "Firebase Cloud Messaging"
            notificationChannel.setShowBadge(true)
            notificationChannel.canShowBadge()
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = -0x10000
            notificationChannel.enableVibration(true)
            notificationChannel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500)
            notificationManager.createNotificationChannel(notificationChannel)
        }

        // The fixed id 0 makes each new notification replace the previous one.
        notificationManager.notify(0, notificationBuilder.build())
    }

    /**
     * Gson fills the fields by their serialized names, so a missing album_id stays 0 and a missing
     * media_id stays null, sending buildIntent to the home screen.
     */
    class PlayNotificationModel {
        @SerializedName("media_id")
        var mediaId: String? = null
        @SerializedName("album_id")
        var albumId: Long = 0

        override fun equals(other: Any?) = (other is PlayNotificationModel
                && mediaId == other.mediaId
                && albumId == other.albumId)

        override fun hashCode(): Int {
            var result = mediaId?.hashCode() ?: 0
            result = 31 * result + albumId.hashCode()
            return result
        }

        override fun toString(): String {
            return "PlayNotificationModel(mediaId=$mediaId, albumId=$albumId)"
        }
    }
}
