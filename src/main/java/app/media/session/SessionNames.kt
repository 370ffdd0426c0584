package app.media.session

val EMPTY_PLAYBACK_STATE get() = MediaDefaults.emptyPlaybackState

val NOTHING_PLAYING get() = MediaDefaults.emptyMetadata
