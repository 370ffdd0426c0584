package com.garlavan.dependency.data.model

/** Album.getAlbumUrl() as the property the player and the playlist page read. */
val Album.albumUrl get() = getAlbumUrl()
