/*
 * Base for dialogs pinned to the bottom of the screen that share the account view model with their
 * activity. The dialog is built without a title. onCreateView then places its window at the
 * bottom, transparent, full width and content height, makes it cancelable and inflates the given
 * layout. onViewCreated hands the view to the required initView.
 */
package com.garlavan.app.base

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import com.garlavan.app.R
import com.garlavan.app.ui.auth.AccountViewModel

abstract class BaseViewModelDialogFragment(private val layoutRes: Int) : DialogFragment() {

    /**
     * Shared with the host activity's instance. The factory casts activity to AppCompatActivity, and
     * the cast throws for any other type.
     */
    protected val accountViewModel: AccountViewModel by activityViewModels {
        AccountViewModel.ViewModelFactory(activity as AppCompatActivity)
    }

    /**
     * Required; runs after onViewCreated's super call, once the layout is inflated.
     */
    abstract fun initView(view: View, savedInstanceState: Bundle?)

    abstract fun onResumed()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view, savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    // The dialog exists only from here, and window features must be requested before content is
    // added.
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState).apply { requestWindowFeature(Window.FEATURE_NO_TITLE) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // onCreateDialog has already run by now, so the window can be set up here; with no dialog
        // this block is skipped.
        dialog?.window?.let { window ->
            dialog?.window?.setGravity(Gravity.BOTTOM)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        // Back presses and taps outside the window both dismiss the dialog.
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
        return inflater.inflate(layoutRes, container, false)
    }

    override fun onResume() {
        super.onResume()
        // onResumed runs after super.onResume on every resume.
        onResumed()
    }
}
