/*
 * Runs the playlist screens' server calls and navigation: each network action passes an api
 * request to the inherited execute helper along with a success lambda and sometimes an error
 * lambda. Results are either posted into playlistMedia or handed to caller callbacks.
 * playFirstAccessible reads whatever loadPlaylistMedia last posted, so the media must be loaded
 * first. Add and create errors parse the error body into BaseErrorModel, toast its message, and
 * may open AdsActivity. The nested factory lets the activity be passed into the constructor.
 */
package com.garlavan.app.ui.playList

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.garlavan.app.R
import com.garlavan.app.base.BaseViewModel
import com.garlavan.app.scroll.extensions.observeOnce
import com.garlavan.app.ui.ads.AdsActivity
import com.garlavan.app.ui.player.PlayerActivity
import com.garlavan.dependency.data.model.BaseErrorModel
import com.garlavan.dependency.data.model.MediaModel
import com.garlavan.dependency.data.model.PlayListModel
import app.media.session.MediaSessionManager

class PlaylistViewModel(appCompatActivity: AppCompatActivity) : BaseViewModel(appCompatActivity) {

    /**
     * Holds only the most recently loaded page, because each load replaces the whole list.
     */
    val playlistMedia = MutableLiveData<List<MediaModel>>()
    fun loadPlaylistMedia(playListId: Long, page: Int = 1) {
        execute(
            api.getMedia(playlistId = playListId, page = page),
            {
                // postValue is used rather than setValue, so this callback may run off the main
                // thread.
                playlistMedia.postValue(it.data)
            }
        )
    }

    /**
     * The page size is fixed at 20, and the result goes only to the callback; it is not stored in
     * any field.
     */
    fun loadPlaylists(page: Int = 1, onSuccess: (List<PlayListModel>) -> Unit) {
        execute(
            api.getPlaylists(page, 20),
            { onSuccess(it.data) }
        )
    }


    fun addMediaToPlaylist(playlist: PlayListModel, mediaId: String) {
        execute(
            api.addMediaToPlaylist(
                mutableMapOf<String, String>().apply {
                    // Both ids are sent as strings in a form-style map.
                    put("media_id", mediaId)
                    put("playlist_id", playlist.id.toString())
                }
            ),
            { ToastUtils.showShort(R.string.done) },
            errorAction = {
                val errorBody = it.response()?.errorBody()?.string()
                val errorModel = if (errorBody != null) {
                    // The error body is read once by string(), which is why the parsed text is
                    // reused below instead of reading the response again.
                    try {
                        Gson().fromJson<BaseErrorModel<String>>(errorBody, object : TypeToken<BaseErrorModel<String>>() {}.type)
                    } catch (e: JsonParseException) {
                        try {
                            ToastUtils.showShort(Gson().fromJson<BaseErrorModel<String>>(errorBody, object : TypeToken<BaseErrorModel<String>>() {}.type).message)
                        } catch (ignored: Exception) {
                            // The body does not parse, so the HTTP error's own text is shown.
                            ToastUtils.showShort(it.message)
                        }
                        // A null model means the shared handling below does nothing more.
                        null
                    } catch (e: Exception) {
                        null
                    } finally {
                        // This runs whether parsing succeeded or failed, so the error body is
                        // closed in every parse path.
                        it.response()?.errorBody()?.close()
                    }
                } else {
                    null
                }
                errorModel?.let { model ->
                    if (model.errorCode == "PlaylistMediaReachToMaximumException") {
                        // Only this error code opens the ads screen; any model with a message is
                        // still toasted on the next line.
                        AdsActivity.launch(activity)
                    }
                    model.message?.let { message -> ToastUtils.showShort(message) }
                }
            }
        )
    }

    /**
     * Shows the playlist dialog for the given media.
     */
    fun showPlaylistPicker(media: MediaModel, fragmentManager: FragmentManager) {
        currentUser().observeOnce {
            // The dialog is created only after currentUser() emits, and observeOnce is used so
            // repeated emissions do not stack dialogs.
            PlaylistDialogFragment.newInstance(media.id.toString()).show(fragmentManager, "PlayList")
        }
    }

    fun playMedia(playListId: Long, media: MediaModel) {
        // PLAY_LIST mode receives the playlist id as albumId, so the player knows the queue's
        // source.
        PlayerActivity.launch(
            activity,
            media = media.id.toString(),
            playTypeEnum = MediaSessionManager.PlayType.PLAY_LIST,
            albumId = playListId
        )
    }

    fun playFirstAccessible(playListId: Long) {
        // If the media was never loaded, the value is null and let gets null, which leads to the
        // ads branch. For example, with [locked, open, open], the second item is played.
        playlistMedia.value?.filter { it.hasAccess }.let {
            if (it.isNullOrEmpty()) {
                //show ads
                AdsActivity.launch(activity, false)
            } else {
                playMedia(playListId, it.first())
            }
        }
    }


    /**
     * The callback receives the created playlist as returned by the api.
     */
    fun createPlaylist(title: String, onSuccess: (PlayListModel) -> Unit) {
        execute(
            api.createPlaylist(
                mutableMapOf<String, String>().apply {
                    put("title", title)
                }
            ),
            { onSuccess(it) },
            errorAction = {
                val errorBody = it.response()?.errorBody()?.string()
                val errorModel = if (errorBody != null) {
                    try {
                        Gson().fromJson<BaseErrorModel<String>>(errorBody, object : TypeToken<BaseErrorModel<String>>() {}.type)
                    } catch (e: JsonParseException) {
                        try {
                            ToastUtils.showShort(Gson().fromJson<BaseErrorModel<String>>(errorBody, object : TypeToken<BaseErrorModel<String>>() {}.type).message)
                        } catch (ignored: Exception) {
                            // The body does not parse, so the HTTP error's own text is shown.
                            ToastUtils.showShort(it.message)
                        }
                        null
                    } catch (e: Exception) {
                        null
                    } finally {
                        it.response()?.errorBody()?.close()
                    }
                } else {
                    null
                }
                errorModel?.message?.let { message ->
                    ToastUtils.showShort(message)
                    // Unlike addMediaToPlaylist, any parsed error that has a message opens the ads
                    // screen here, with no check on the error code.
                    AdsActivity.launch(activity)
                }
            }
        )
    }


    /**
     * Success does nothing, so callers must refresh their own lists.
     */
    fun deletePlaylist(id: Long) {
        execute(
            api.deletePlaylist(id),
            {}
        )
    }

    fun removeMediaFromPlaylist(id: Long, mediaModel: MediaModel) {
        // Both the success and error lambdas are empty, so a failed removal is silent.
        execute(
            api.removeMediaFromPlaylist(id, mediaModel.id),
            {},
            {}
        )
    }


    /**
     * create ignores modelClass and always builds a PlaylistViewModel, so the unchecked cast holds
     * only when that class is requested.
     */
    class PlaylistViewModelFactory(private val appCompatActivity: AppCompatActivity) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return PlaylistViewModel(appCompatActivity) as T
        }
    }

}
