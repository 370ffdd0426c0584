package com.garlavan.app.util.extension

import androidx.lifecycle.LiveData
import com.garlavan.app.scroll.extensions.observeOnce

/** observeOnce under the name the playlist view model uses. */
fun <T> LiveData<T>.observeEvent(onChanged: (T) -> Unit) = observeOnce(onChanged)
