package app.media.session

/** MediaSessionManager.PlayType under the name the downloads screen and the mini player import. */
typealias PlayType = MediaSessionManager.PlayType
