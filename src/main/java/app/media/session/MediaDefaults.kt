/*
 * Holds placeholder session values, used in place of nulls: a STATE_NONE playback state at
 * position 0 with speed 0, and metadata with an empty media ID and zero duration.
 */
package app.media.session

import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat

object MediaDefaults {
    val emptyPlaybackState = PlaybackStateCompat.Builder()
        .apply {
            setState(
                PlaybackStateCompat.STATE_NONE,
                0,
                0F
            )
        }.build()

    val emptyMetadata = MediaMetadataCompat.Builder()
        .apply {
            putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "")
            putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 0L)
        }.build()
}
