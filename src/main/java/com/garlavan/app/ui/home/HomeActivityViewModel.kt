/*
 * Supplies home screen data: loadHome sends the api's home request through BaseViewModel.request
 * and hands the response's homepage list to the caller via HomepageCallback. It also keeps a
 * PlayMediaEvent listener registry and a factory that builds the view model from a Context, which
 * must be an AppCompatActivity because the constructor casts it.
 */
package com.garlavan.app.ui.home

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garlavan.app.base.BaseViewModel
import com.garlavan.dependency.data.model.HomePageModel

class HomeActivityViewModel(context: Context) : BaseViewModel(context as AppCompatActivity) {

    fun loadHome(onSuccess: (List<HomePageModel>) -> Unit) {
        request(api.getHome(), HomepageCallback(onSuccess))
    }

    private val playMediaEvent = PlayMediaEvent()

    fun getPlayMediaEvent() = playMediaEvent

    /** Asks the mini player to load a media of an album (album id, media id); nothing on home sends one yet. */
    class PlayMediaEvent {
        /**
         * Listeners are kept in subscription order; subscribe returns the result of add.
         */
        private val listeners = mutableListOf<(Long, String) -> Unit>()

        fun subscribe(listener: (Long, String) -> Unit) = listeners.add(listener)
    }

    class ViewModelFactory(private val context: Context) : ViewModelProvider.NewInstanceFactory() {
        /**
         * Ignores modelClass and always returns a HomeActivityViewModel.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return HomeActivityViewModel(context) as T
        }
    }

}
