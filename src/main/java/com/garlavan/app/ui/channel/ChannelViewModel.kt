/*
 * Holds a channel screen's state as LiveData and fills it from apiService calls run through the
 * inherited execute helper. loadChannel sets channel, loadAlbums requests pages of 30 albums and
 * raises the loading flags while a request runs, and toggleFollow changes followersCount before
 * sending the request. pageNumber is the only paging state and is kept across loadAlbums calls.
 */
package com.garlavan.app.ui.channel

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garlavan.app.base.BaseViewModel
import com.garlavan.dependency.data.model.album.AlbumModel
import com.garlavan.dependency.data.model.channel.ChannelModel

class ChannelViewModel(appCompatActivity: AppCompatActivity) : BaseViewModel(appCompatActivity) {

    val channel: MutableLiveData<ChannelModel> = MutableLiveData<ChannelModel>()
    val albums: MutableLiveData<List<AlbumModel>> = MutableLiveData<List<AlbumModel>>()
    val followersCount: MutableLiveData<Long> = MutableLiveData<Long>()
    private val loading: MutableLiveData<Boolean> = MutableLiveData<Boolean>()

    private var pageNumber = 0

    /**
     * slug must be non-null, because the !! throws before any request is built.
     */
    fun loadChannel(slug: String?) {
        execute(apiService.getChannel(slug!!), successAction = {
            channel.value = it
        })
    }

    fun loadAlbums(channelSlug: String?, refresh: Boolean = false) {
        if (refresh) {
            pageNumber = 0
            loadingLiveData.value = true
        }
        loading.value = true

        // pageNumber is incremented before use, so after a refresh the first request asks for page
        // 1 and the next plain call asks for page 2. Each success replaces albums with that page
        // instead of appending it.
        execute(apiService.getAlbums(
            page = ++pageNumber,
            perPage = 30,
            channelId = channelSlug), successAction = {
            albums.value = it.data
        }, doOnTerminate = {
            if (refresh) loadingLiveData.value = false
            loading.value = false
        })

    }

    fun toggleFollow(channelSlug: String, follow: Boolean) {
        // The count changes at once, before the server answers. A missing value counts as 0, so
        // following from an unset count shows 1.
        val followersCount = followersCount.value ?: 0L
        val execution = if (follow) {
            this.followersCount.postValue(followersCount + 1)
            apiService.follow(channelSlug)
        } else {
            this.followersCount.postValue(followersCount - 1)
            apiService.unfollow(channelSlug)
        }
        execute(execution, successAction = {}, doOnTerminate = {})
    }

    class Factory(private val appCompatActivity: AppCompatActivity) : ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            return ChannelViewModel(appCompatActivity) as T
        }
    }
}
