/*
 * Pages through a category's albums and publishes each loaded page through albums.
 */
package com.garlavan.app.ui.album

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garlavan.app.base.BaseViewModel
import com.garlavan.dependency.data.model.album.AlbumModel

class AlbumListActivityViewModel(activity: AppCompatActivity) : BaseViewModel(activity) {

    val albums = MutableLiveData<List<AlbumModel>>()

    /**
     * The last page asked for. It starts at 0, so the first call asks for page 1, and it advances
     * before each request whatever the outcome.
     */
    private var page = 0

    /**
     * Each call requests the next page of 30 albums of the category; a success posts only that page.
     */
    fun loadAlbums(categoryId: Int, scope: String?, sortBy: String?) {
        // A missing scope or sort falls back to "all" and "desc".
        execute(api.getAlbums(page = ++page, perPage = 30, categoryId = categoryId, scope = scope ?: "all",
            sort_direction = sortBy ?: "desc"), {
            albums.value = it?.data.orEmpty().filterNotNull()
        })
    }

    class Factory(private val activity: AppCompatActivity) : ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = AlbumListActivityViewModel(activity) as T
    }
}
