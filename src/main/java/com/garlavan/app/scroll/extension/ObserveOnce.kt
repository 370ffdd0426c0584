package com.garlavan.app.scroll.extension

import androidx.lifecycle.LiveData
import com.garlavan.app.scroll.extensions.observeOnce as once

/** observeOnce under the package the downloads view model imports. */
fun <T> LiveData<T>.observeOnce(onChanged: (T) -> Unit) = once(onChanged)
