/*
 * Wraps the two verification calls through BaseViewModel.execute and reports results to the
 * activity through LiveData. sendCode turns on the loading flag and requests a code for a
 * username, with nothing done on success. submitCode posts the username and code; on success it
 * logs a sign-up analytics event with the username and publishes the token. HTTP 400 shows an
 * incorrect-code toast and 401 closes the activity.
 */
package com.garlavan.app.ui.auth.verifyCode

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.ToastUtils
import com.google.firebase.analytics.FirebaseAnalytics
import com.garlavan.app.R
import com.garlavan.app.base.BaseViewModel
import com.garlavan.dependency.data.model.TokenModel
import retrofit2.HttpException
import java.util.HashMap

class VerifyCodeActivityViewModel(appCompatActivity: AppCompatActivity) : BaseViewModel(appCompatActivity) {

    val tokenLiveData = MutableLiveData<TokenModel>()
    /**
     * Nullable so the activity can post null to restart the countdown without a request.
     */
    val usernameLiveData = MutableLiveData<String?>()

    fun sendCode(username: String) {
        // The activity observes this flag to show the progress bar and disable the login button.
        loadingLiveData.value = true
        execute(api.sendVerification(HashMap<String, String>().apply {
            put("username", username)
        }), {})
    }

    fun submitCode(username: String, code: String) {
        execute(api.verifyUser(HashMap<String, String>().apply {
            this["username"] = username
            this["code"] = code
        }), {
            FirebaseAnalytics.getInstance(activity)
                .logEvent(FirebaseAnalytics.Event.SIGN_UP, Bundle().apply {
                    putString(FirebaseAnalytics.Param.ITEM_NAME, username)
                })
            tokenLiveData.value = it
        }, onHttpError = {
            when (it.code()) {
                400 -> ToastUtils.showShort(R.string.code_is_incorrect)
                401 -> activity.finish()
            }
        })
    }


    class ViewModelFactory(
        private val appCompatActivity: AppCompatActivity
    ) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Ignores modelClass and always builds this view model around the given activity.
            return VerifyCodeActivityViewModel(appCompatActivity) as T
        }
    }
}
