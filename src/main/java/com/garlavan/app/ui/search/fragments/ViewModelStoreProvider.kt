/*
 * Returns the host activity's ViewModelStore, so view models built with it outlive single
 * fragments.
 */
package com.garlavan.app.ui.search.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProvider(private val fragment: Fragment) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
