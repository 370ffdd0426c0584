// androidx.lifecycle members under the obfuscated names the app's calls use.
package app.compat.lifecycle

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

fun <T> MutableLiveData<T>.k(value: T?) = postValue(value)

fun <T> MutableLiveData<T>.m(value: T?) = setValue(value)

fun <T> MutableLiveData<T>.j(value: T?) = setValue(value)

fun <T> MutableLiveData<T>.l(value: T?) = setValue(value)

fun <T> LiveData<T>.e(): T? = value

fun <T> LiveData<T>.g(owner: LifecycleOwner, observer: Observer<in T>) = observe(owner, observer)

fun <T> LiveData<T>.h(observer: Observer<in T>) = observeForever(observer)

fun <T> LiveData<T>.l(observer: Observer<in T>) = removeObserver(observer)

object c0 {
    /** ViewModelProvider.NewInstanceFactory whose create is called `a`. */
    abstract class d_2 : ViewModelProvider.NewInstanceFactory() {
        abstract fun <T : ViewModel> a(modelClass: Class<T>): T

        override fun <T : ViewModel> create(modelClass: Class<T>): T = a(modelClass)
    }
}
