/*
 * Holds the search keyword and runs paged searches for channels and albums. Both use the same
 * api.search call and differ only in page size and which part of the response is posted. Each
 * loader reads keyword.value at call time. Observers get results through LiveData, wrapped in
 * PageResult.
 */
package com.garlavan.app.ui.search

import android.content.Context

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.MutableLiveData

import com.garlavan.app.base.BaseViewModel
import com.garlavan.dependency.data.model.album.AlbumModel
import com.garlavan.dependency.data.model.channel.ChannelModel

class SearchViewModel(context: Context) : BaseViewModel(context as AppCompatActivity) {

    val channelsResult = MutableLiveData<PageResult<ChannelModel>>()
    val albumsResult: MutableLiveData<PageResult<AlbumModel>> = MutableLiveData()
    val loading = MutableLiveData<Boolean>()
    /** Set when neither list has a hit. */
    val noResult = MutableLiveData<Boolean>()
    val keyword = MutableLiveData<String>()

    fun loadChannels(page: Int = 1) {
        // Only the first page raises the base loadingLiveData; the local loading flag is raised
        // for every page.
        if (page == 1) loadingLiveData.postValue(true)
        loading.postValue(true)
        val maxPerPage = 50
        // The trailing lambda clears both loading flags.
        request(api.search(page, maxPerPage, keyword.value), {
            channelsResult.postValue(PageResult(it.channels.data, page == 1))
        }, {
            loadingLiveData.postValue(false)
            loading.postValue(false)
        })
    }

    fun loadAlbums(page: Int = 1) {
        if (page == 1) loadingLiveData.postValue(true)
        loading.postValue(true)
        val maxPerPage = 15
        request(api.search(page, maxPerPage, keyword.value), {
            albumsResult.postValue(PageResult(it.albums.data, page == 1))
        }, {
            loadingLiveData.postValue(false)
            loading.postValue(false)
        })
    }

    /**
     * Ignores modelClass and always builds a SearchViewModel from the stored context.
     */
    class ViewModelFactory(private val context: Context) : ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return SearchViewModel(context) as T
        }
    }

    /**
     * replace is true only for page 1, so observers drop their old list. For example,
     * loadAlbums(2) posts replace=false, meaning the items are appended.
     */
    class PageResult<T>(val items: List<T>, val replace: Boolean)
}
