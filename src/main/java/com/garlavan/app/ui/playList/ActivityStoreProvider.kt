/*
 * Supplies the host activity's ViewModelStore when invoked, so view models created with it are
 * scoped to the activity, not the fragment.
 */
package com.garlavan.app.ui.playList

import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityStoreProvider(private val fragment: Fragment) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
