/*
 * Base for bottom sheets: it inflates the given layout, calls onViewReady with the created view,
 * and exposes the AccountViewModel scoped to the activity.
 */
package com.garlavan.app.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.activityViewModels
import com.garlavan.app.ui.auth.AccountViewModel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Bottom sheet showing layoutRes; shares the host activity's AccountViewModel.
 */
abstract class BaseBottomDialogFragment(private val layoutRes: Int) : BottomSheetDialogFragment() {

    /**
     * activityViewModels scopes the model to the host activity, so the sheet shares its state with
     * that activity. The host must be an AppCompatActivity or the cast fails.
     */
    protected val accountViewModel: AccountViewModel by activityViewModels {
        AccountViewModel.ViewModelFactory(activity as AppCompatActivity)
    }

    abstract fun onViewReady(view: View, savedInstanceState: Bundle?)

    protected val userSession get() = accountViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutRes, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewReady(view, savedInstanceState)
    }
}
