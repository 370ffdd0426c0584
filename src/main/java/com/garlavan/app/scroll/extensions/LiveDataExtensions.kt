package com.garlavan.app.scroll.extensions

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/** Runs onChanged for the next value only, then stops observing. */
fun <T> LiveData<T>.observeOnce(onChanged: (T) -> Unit) {
    observeForever(object : Observer<T> {
        override fun onChanged(value: T) {
            removeObserver(this)
            onChanged(value)
        }
    })
}
