/*
 * Backs the album screen: loads album details and its media list from the API, keeps the list in
 * LiveData, and starts playback, promotion or sharing. On creation it observes the shared media
 * session's playback state and metadata forever, and removes both observers in onCleared. When
 * either stream changes and the metadata carries a media id, the observers call
 * buildItemsWithPlayState. loadAlbumItems records the album id that playAlbum logs when nothing is
 * playable.
 */
package com.garlavan.app.ui.album

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.media.session.MediaDefaults
import app.media.session.MediaSessionManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.garlavan.app.R
import com.garlavan.app.base.BaseViewModel
import com.garlavan.app.ui.ads.AdsActivity
import com.garlavan.app.ui.player.PlayerActivity
import com.garlavan.dependency.data.model.MediaModel
import com.garlavan.dependency.data.model.album.AlbumModel
import com.garlavan.media.MusicService

class AlbumViewModel(context: AppCompatActivity) : BaseViewModel(context) {
    /**
     * Stays 0 until loadAlbumItems runs.
     */
    private var lastAlbumId: Long = 0
    private val mediaSessionConnection =
        MediaSessionManager.getInstance(
            context,
            ComponentName(context, MusicService::class.java)
        )
    /**
     * Null until the first successful loadAlbumItems response.
     */
    val mediaList = MutableLiveData<List<MediaModel>>()
    /**
     * Falls back to the empty playback state when the session has no state yet, and skips items
     * without a media id.
     */
    private val playbackStateObserver = Observer<PlaybackStateCompat?> {
        val playbackState = it ?: MediaDefaults.emptyPlaybackState
        val metadata = mediaSessionConnection.metadata.value ?: MediaDefaults.emptyMetadata
        val mediaId = metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)
        if (mediaId != null) {
            buildItemsWithPlayState(playbackState, metadata)
        }
    }
    /**
     * Mirrors the playback observer: metadata comes from the event, the state from the session's
     * current value.
     */
    private val metadataObserver = Observer<MediaMetadataCompat?> {
        val playbackState = mediaSessionConnection.playbackState.value ?: MediaDefaults.emptyPlaybackState
        val metadata = it ?: MediaDefaults.emptyMetadata
        val mediaId = metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)
        if (mediaId != null) {
            buildItemsWithPlayState(playbackState, metadata)
        }
    }

    init {
        // observeForever has no lifecycle owner, so these registrations last until onCleared
        // removes them.
        mediaSessionConnection.playbackState.observeForever(playbackStateObserver)
        mediaSessionConnection.metadata.observeForever(metadataObserver)
    }

    // Marks the item matching the current media id with a play or pause icon
    private fun buildItemsWithPlayState(playbackState: PlaybackStateCompat, metadata: MediaMetadataCompat): List<MediaModel> {
        // Buffering counts as playing, so the pause icon shows while loading; every other state
        // shows play.
        val playIcon = if (playbackState.state == PlaybackStateCompat.STATE_PLAYING || playbackState.state == PlaybackStateCompat.STATE_BUFFERING)
            R.drawable.ic_pause else R.drawable.ic_play
        return mediaList.value?.map {
            // Ids are compared as strings, e.g. id 42 matches "42"; every other item gets 0
            // instead of an icon resource.
            it.copy(playIcon = if (it.id.toString() == metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)) playIcon else 0)
        } ?: listOf()
    }

    fun loadAlbum(id: Long, onSuccess: (AlbumModel) -> Unit) {
        subscribe(apiService.getAlbum(id), onSuccess)
    }

    fun loadAlbumItems(id: Long) {
        lastAlbumId = id
        subscribe(apiService.getMedia(id), {
            mediaList.value = it.data
        })
    }

    fun checkLiked(mediaId: String, onSuccess: (Boolean) -> Unit) {
        subscribe(apiService.likeMedia(mediaId), {
            // True only when the response type is exactly "like".
            onSuccess(it.type == "like")
        })
    }

    fun startPlayer(media: MediaModel, playTypeEnum: MediaSessionManager.PlayType = MediaSessionManager.PlayType.ALBUM) {
        // The player receives the album id and the media id as a string, with ALBUM as the default
        // play type.
        PlayerActivity.launch(appCompatActivity, media.album.id, media.id.toString(), playTypeEnum)
    }

    fun startPlayerFromAlbum(media: MediaModel) = startPlayer(media)

    fun playAlbum() {
        // Only accessible items count; if none remain or the list was never loaded, a promotion
        // event with the last album id is logged and the ads screen opens instead.
        val data = mediaList.value?.filter { it.hasAccess }
        if (data.isNullOrEmpty()) {
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, lastAlbumId.toString())
            FirebaseAnalytics.getInstance(appCompatActivity).logEvent("album_promotion", bundle)
            AdsActivity.launcher.start(appCompatActivity, false)
        } else {
            // Starts from the first accessible item in list order, which need not be the list's
            // first item.
            startPlayer(data.first())
        }
    }

    fun shareAlbum(title: String, url: String?) {
        val message = appCompatActivity.getString(R.string.shared_item, title, url)
        val sendIntent = Intent(Intent.ACTION_SEND)
        sendIntent.putExtra(Intent.EXTRA_TEXT, message)
        sendIntent.type = "text/plain"
        // The chooser makes the system offer the app picker each time.
        appCompatActivity.startActivity(Intent.createChooser(sendIntent, appCompatActivity.getString(R.string.share_album)))

        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, title)
        bundle.putString("ITEM_SHARE_TYPE", "ALBUM")
        FirebaseAnalytics.getInstance(appCompatActivity).logEvent(FirebaseAnalytics.Event.SHARE, bundle)
    }

    override fun onCleared() {
        super.onCleared()
        // Without these removals the session's LiveData would keep this ViewModel reachable after
        // it is cleared.
        mediaSessionConnection.playbackState.removeObserver(playbackStateObserver)
        mediaSessionConnection.metadata.removeObserver(metadataObserver)
    }

    /**
     * Supplies the activity to the constructor; the unchecked cast returns AlbumViewModel for
     * whatever class is requested.
     */
    class AlbumViewModelFactory(private val activity: AppCompatActivity) : ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel?> create(modelClass: Class<T>) = AlbumViewModel(activity) as T
    }
}

/** A copy of the media with this play icon. */
private fun MediaModel.copy(playIcon: Int) = copy(playbackRes = playIcon)
