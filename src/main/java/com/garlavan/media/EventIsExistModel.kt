/*
 * Pairs a media id with an integer progress, both private.
 */
package com.garlavan.media

data class EventIsExistModel(private val mediaId: String, private val progress: Int)
