/*
 * Builds the media-style notification for a media session, with buttons matching what the
 * session's current playback state allows. buildNotification first ensures the low-importance
 * channel exists on Android O and later. It then reads metadata and playback state through a
 * controller for the given token and assembles actions, compact view, icons and intents. Each call
 * is a snapshot of the session at that moment.
 */
package com.garlavan.media

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.core.app.NotificationCompat
import androidx.media.app.NotificationCompat.MediaStyle
import androidx.media.session.MediaButtonReceiver
import com.blankj.utilcode.util.ImageUtils

/**
 * Used both to create the channel and to post notifications, so the two must match; a different id
 * creates a separate channel.
 */
private const val NOW_PLAYING_CHANNEL_ID = "com.garlavan.media2.NOW_PLAYING"

class MediaNotificationBuilder(private val context: Context) {
    private val notificationManager: NotificationManager

    /**
     * Each action wraps a media-button PendingIntent carrying one PlaybackStateCompat action.
     */
    private val previousAction = NotificationCompat.Action(
            R.drawable.exo_controls_previous,
            context.getString(R.string.notification_skip_to_previous),
            MediaButtonReceiver.buildMediaButtonPendingIntent(
                    context,
                    PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS))

    private val playAction = NotificationCompat.Action(
            R.drawable.exo_controls_play,
            context.getString(R.string.notification_play),
            MediaButtonReceiver.buildMediaButtonPendingIntent(
                    context,
                    PlaybackStateCompat.ACTION_PLAY))

    private val pauseAction = NotificationCompat.Action(
            R.drawable.exo_controls_pause,
            context.getString(R.string.notification_pause),
            MediaButtonReceiver.buildMediaButtonPendingIntent(
                    context,
                    PlaybackStateCompat.ACTION_PAUSE))

    private val nextAction = NotificationCompat.Action(
            R.drawable.exo_controls_next,
            context.getString(R.string.notification_skip_to_next),
            MediaButtonReceiver.buildMediaButtonPendingIntent(
                    context,
                    PlaybackStateCompat.ACTION_SKIP_TO_NEXT))

    /**
     * Serves as both the cancel-button intent and the delete intent, so either path sends
     * ACTION_STOP.
     */
    private val stopIntent = MediaButtonReceiver.buildMediaButtonPendingIntent(
            context,
            PlaybackStateCompat.ACTION_STOP)

    init {
        notificationManager = context.getSystemService(
                Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    /**
     * Reached only on O or later, where NotificationChannel exists; IMPORTANCE_LOW posts without
     * sound.
     */
    private fun createChannel() {
        val notificationChannel =
                NotificationChannel(
                        NOW_PLAYING_CHANNEL_ID,
                        context.getString(R.string.notification_channel),
                        NotificationManager.IMPORTANCE_LOW).apply {
                    description = context.getString(R.string.notification_channel_description)
                }

        notificationManager.createNotificationChannel(notificationChannel)
    }

    private fun channelExists(): Boolean = notificationManager.getNotificationChannel(
            NOW_PLAYING_CHANNEL_ID) != null

    /**
     * The && short-circuits, so getNotificationChannel is never called below O, where it is
     * absent.
     */
    private fun shouldCreateChannel(): Boolean = Build.VERSION.SDK_INT >=
            Build.VERSION_CODES.O && !channelExists()

    fun buildNotification(sessionToken: MediaSessionCompat.Token): Notification {
        if (shouldCreateChannel()) {
            createChannel()
        }

        // metadata and playbackState are dereferenced directly, so the session must have both set
        // before this is called.
        val controller = MediaControllerCompat(context, sessionToken)
        val mediaDescription = controller.metadata.description
        val playbackState = controller.playbackState

        val builder = NotificationCompat.Builder(context, NOW_PLAYING_CHANNEL_ID)

        // This is the play/pause button's position among the added actions, and compact view shows
        // only it. For example, previous + pause + next gives 1, and pause + next gives 0. It is set to
        // -1 when no play or pause button is added, and compact view then shows none.
        var playPauseIndex = 0
        // actions is a bitmask, and each test checks a single capability flag.
        if (playbackState.actions and PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS != 0L) {
            builder.addAction(previousAction)
            playPauseIndex += 1
        }

        // Buffering is treated as playing, so a pause button is offered while loading.
        if (playbackState.state == PlaybackStateCompat.STATE_BUFFERING ||
                playbackState.state == PlaybackStateCompat.STATE_PLAYING) {
            builder.addAction(pauseAction)
        } else {
            // With state STOPPED and only ACTION_PLAY_PAUSE set, neither branch matches, no play
            // button is added and the index becomes -1.
            if (playbackState.actions and PlaybackStateCompat.ACTION_PLAY != 0L) {
                builder.addAction(playAction)
            } else if (playbackState.actions and PlaybackStateCompat.ACTION_PLAY_PAUSE != 0L &&
                    playbackState.state == PlaybackStateCompat.STATE_PAUSED) {
                builder.addAction(playAction)
            } else {
                playPauseIndex = -1
            }
        }

        // Next is added after play/pause, so it never shifts playPauseIndex.
        if (playbackState.actions and PlaybackStateCompat.ACTION_SKIP_TO_NEXT != 0L) {
            builder.addAction(nextAction)
        }

        // The spread passes either one index or no indices as varargs.
        val style = MediaStyle()
                .setCancelButtonIntent(stopIntent)
                .setMediaSession(sessionToken)
                .setShowActionsInCompactView(*if (playPauseIndex < 0) intArrayOf() else intArrayOf(playPauseIndex))
                .setShowCancelButton(true)

        // Falls back to the placeholder album image when the metadata carries no bitmap.
        if (mediaDescription.iconBitmap != null) {
            builder.setLargeIcon(mediaDescription.iconBitmap)
        } else {
            builder.setLargeIcon(ImageUtils.getBitmap(R.drawable.img_placeholder_album))
        }

        builder.run {
            setContentIntent(controller.sessionActivity)
            setContentTitle(mediaDescription.title)
            setContentText(mediaDescription.subtitle)
            setDeleteIntent(stopIntent)
            // Ongoing marks the notification as not dismissable by the user while it is shown.
            setOngoing(true)
            setSmallIcon(R.drawable.ic_notification)
            setStyle(style)
            // PUBLIC shows the full title and controls on the lock screen.
            setVisibility(Notification.VISIBILITY_PUBLIC)
        }

        return builder.build()
    }
}
