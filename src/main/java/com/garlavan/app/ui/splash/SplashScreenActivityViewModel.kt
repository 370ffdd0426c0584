/*
 * Fetches version info through the base view model's execute helper and passes the result to the
 * caller's callback; the Factory supplies the activity the constructor requires.
 */
package com.garlavan.app.ui.splash

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garlavan.app.base.BaseViewModel
import com.garlavan.dependency.data.model.VersionModel

class SplashScreenActivityViewModel(
    appCompatActivity: AppCompatActivity
) : BaseViewModel(appCompatActivity) {

    fun checkVersion(onSuccess: (VersionModel) -> Unit) {
        execute(
            api.getVersion(),
            { onSuccess(it) }
        )
    }

    class Factory(
        private val context: AppCompatActivity
    ) : ViewModelProvider.NewInstanceFactory() {

        /**
         * The cast is unchecked because every requested class gets this view model.
         */
        @Suppress("unchecked_cast")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            SplashScreenActivityViewModel(context) as T
    }
}
