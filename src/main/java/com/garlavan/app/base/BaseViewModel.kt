package com.garlavan.app.base

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.api.ApiService
import app.api.PreferencesRepository
import app.repository.api.SchedulerProvider
import com.garlavan.app.scroll.LoginGuard
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance
import retrofit2.HttpException

/**
 * View model of one screen: reaches the activity's container, the API and the stored session, and
 * runs requests with a shared loading flag. The screens call several members by more than one
 * name; the aliases below each forward to one member.
 */
abstract class BaseViewModel(val activity: AppCompatActivity) : ViewModel(), KodeinAware {

    override val kodein: Kodein by closestKodein(activity)

    val api: ApiService by instance()

    val prefsUtils: PreferencesRepository by instance()

    private val schedulerProvider: SchedulerProvider by instance()

    private val disposables = CompositeDisposable()

    /** True while a request started by execute is running. */
    val loadingLiveData = MutableLiveData<Boolean>()

    /** The user's subscription flag; each value set is also stored for the next screens. */
    val premiumStatus = object : MutableLiveData<Boolean>() {
        override fun setValue(value: Boolean?) {
            super.setValue(value)
            prefsUtils.setVip(value == true)
        }
    }

    fun isPremium(): Boolean = prefsUtils.isVip()

    /** JVM name apart from the getter of AccountViewModel's own `isLoggedIn` property. */
    @JvmName("isLoggedInOf")
    fun isLoggedIn(): Boolean = prefsUtils.isLoggedIn()

    /** Emits once the user is logged in; a guest is sent to log in and gets nothing. */
    fun currentUser(): LiveData<Boolean> = MutableLiveData<Boolean>().also { user ->
        LoginGuard.requireLogin(isLoggedIn()) { user.value = true }
    }

    /**
     * Subscribes on the io scheduler and delivers on the main one; an HTTP error goes to the error
     * handler (given under any of its three names), other failures only end the request.
     */
    fun <T> execute(
        single: Single<T>,
        successAction: (T) -> Unit,
        doOnTerminate: () -> Unit = {},
        onHttpError: (HttpException) -> Unit = {},
        errorHandler: (HttpException) -> Unit = onHttpError,
        errorAction: (HttpException) -> Unit = errorHandler
    ) {
        loadingLiveData.postValue(true)
        disposables.add(single.subscribeOn(schedulerProvider.ioScheduler)
            .observeOn(schedulerProvider.mainScheduler)
            .doOnTerminate {
                loadingLiveData.value = false
                doOnTerminate()
            }
            .subscribe({ successAction(it) }, { (it as? HttpException)?.let(errorAction) }))
    }

    override fun onCleared() {
        disposables.clear()
    }

    fun <T> request(call: Single<T>, success: (T) -> Unit, onTerminate: () -> Unit = {}, errorHandler: (HttpException) -> Unit = {}) =
        execute(call, success, onTerminate, errorHandler)

    fun <T> subscribe(single: Single<T>, onSuccess: (T) -> Unit, err: (HttpException) -> Unit = {}, fin: () -> Unit = {}) =
        execute(single, onSuccess, fin, err)

    val appCompatActivity get() = activity
    val context get() = activity
    fun hostActivity() = activity

    val apiService get() = api
    fun apiService() = api

    fun userState() = currentUser()
    fun userManager() = this
    fun isSubscribed() = isPremium()
    fun isAdFree() = isPremium()
}

/** The loading flag, for view models that declare no `loading` of their own. */
val BaseViewModel.loading get() = loadingLiveData
