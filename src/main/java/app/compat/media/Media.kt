// androidx.media (media-compat) members under the obfuscated names the player's calls use.
package app.compat.media

import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat

fun MediaBrowserCompat.MediaItem.c(): String? = mediaId

fun PlaybackStateCompat.b() = actions

fun PlaybackStateCompat.e() = lastPositionUpdateTime

fun PlaybackStateCompat.f() = playbackSpeed

fun PlaybackStateCompat.h() = position

fun PlaybackStateCompat.i() = state

fun MediaMetadataCompat.g(key: String) = getLong(key)

fun MediaMetadataCompat.i(key: String): String? = getString(key)

fun MediaControllerCompat.e() = repeatMode

fun MediaControllerCompat.TransportControls.a() = pause()

fun MediaControllerCompat.TransportControls.b() = play()

fun MediaControllerCompat.TransportControls.c(mediaId: String, extras: Bundle?) = playFromMediaId(mediaId, extras)

fun MediaControllerCompat.TransportControls.d(position: Long) = seekTo(position)

fun MediaControllerCompat.TransportControls.e(repeatMode: Int) = setRepeatMode(repeatMode)

fun MediaControllerCompat.TransportControls.f() = skipToNext()

fun MediaControllerCompat.TransportControls.g() = skipToPrevious()

fun MediaControllerCompat.TransportControls.h() = stop()
