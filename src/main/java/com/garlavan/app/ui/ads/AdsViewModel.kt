/*
 * Fetches the ad model from the API and hands it to a callback, which runs only on success because
 * HTTP errors are ignored.
 */
package com.garlavan.app.ui.ads

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garlavan.app.base.BaseViewModel
import com.garlavan.dependency.data.model.AdsModel

/**
 * Any context other than an AppCompatActivity fails this cast at construction.
 */
class AdsViewModel(context: Context) : BaseViewModel(context as AppCompatActivity) {

    fun loadAds(onSuccess: (AdsModel) -> Unit) {
        execute(api.getAds(), {
            onSuccess(it)
        }, onHttpError = {
            // http errors are ignored
        })
    }

    /**
     * Ignores the requested class and always builds an AdsViewModel.
     */
    class AdsViewModelFactory(private val context: Context) : ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            return AdsViewModel(context) as T
        }
    }
}
