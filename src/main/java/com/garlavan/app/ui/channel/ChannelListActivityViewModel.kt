/*
 * Loads pages of channels, followers or followings for a list screen and posts each page to
 * channels. The three loaders share one page counter and record themselves in loadNext, so
 * loadMore continues whichever list was loaded last.
 */
package com.garlavan.app.ui.channel

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garlavan.app.base.BaseViewModel
import com.garlavan.dependency.data.model.channel.ChannelModel

class ChannelListActivityViewModel(appCompatActivity: AppCompatActivity) : BaseViewModel(appCompatActivity) {

    val channels = MutableLiveData<List<ChannelModel>>()
    val loading = MutableLiveData<Boolean>()

    private var page = 0

    /** The loader last run, for the next page. */
    private var loadNext: (Boolean) -> Unit = ::loadChannels

    /**
     * Never a refresh, so it asks for the page after the last one requested.
     */
    fun loadMore() = loadNext(false)

    fun loadFollowers(isRefresh : Boolean) {
        loadNext = ::loadFollowers
        // A refresh resets the counter, so ++page below asks for page 1; later calls ask for pages
        // 2, 3 and so on, 30 items each.
        if (isRefresh) {
            page = 0
            loadingLiveData.postValue(true)
        }
        loading.postValue(true)
        execute(apiService().getFollowers(++page, 30), {
            // Only the new page is posted, so observers have to append it themselves.
            channels.postValue(it.data)
        }, {
            // loadingLiveData tracks refreshes only, while loading tracks every request.
            if (isRefresh) {
                loadingLiveData.postValue(false)
            }
            loading.postValue(false)
        })
    }

    fun loadFollowings(isRefresh : Boolean) {
        loadNext = ::loadFollowings
        if (isRefresh) {
            page = 0
            loadingLiveData.postValue(true)
        }
        loading.postValue(true)
        execute(apiService().getFollowings(++page, 30), {
            channels.postValue(it.data)
        }, {
            if (isRefresh) {
                loadingLiveData.postValue(false)
            }
            loading.postValue(false)
        })
    }

    fun loadChannels(isRefresh : Boolean = false) {
        loadNext = ::loadChannels
        if (isRefresh) {
            page = 0
            loadingLiveData.postValue(true)
        }
        loading.postValue(true)
        execute(apiService().searchChannels(++page, 30), {
            val list = ArrayList<ChannelModel>()
            // Special users head the list only on a refresh, which is the page-1 load.
            if (isRefresh) {
                list.addAll(0, it.specialUsers)
            }
            list.addAll(it.allUsers.data)
            channels.postValue(list)
        }, {
            if (isRefresh) {
                loadingLiveData.postValue(false)
            }
            loading.postValue(false)
        })
    }

    class ViewModelFactory(private val appCompatActivity: AppCompatActivity) : ViewModelProvider.NewInstanceFactory() {

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // modelClass is ignored; this always returns the channel list view model through an
            // unchecked cast.
            return ChannelListActivityViewModel(appCompatActivity) as T
        }
    }
}
