/*
 * A function object that returns the given activity's ViewModelStore on each call, used as the
 * store producer for ViewModelLazy.
 */
package com.garlavan.app.ui.search

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreSupplier(
    private val activity: ComponentActivity,
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
