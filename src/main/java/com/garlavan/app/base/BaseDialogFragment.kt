/*
 * Base dialog fragment that inflates the given layout in the full-screen dialog style. Once the
 * view exists, it makes the window transparent, full width and as tall as its content, then calls
 * initView; subclasses must supply onResumed.
 */
package com.garlavan.app.base

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import com.garlavan.app.R

abstract class BaseDialogFragment(private val layoutRes: Int) : DialogFragment() {

    open fun initView(view: View, savedInstanceState: Bundle?) {}

    abstract fun onResumed()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If there is no dialog or window, sizing is skipped but initView still runs.
        dialog?.window?.let { dialogWindow ->
            dialogWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialogWindow.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

        }
        initView(view, savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(layoutRes, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate, before the dialog is built from this style.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    override fun onResume() {
        super.onResume()
        // onResumed runs after super.onResume on every resume.
        onResumed()
    }
}
