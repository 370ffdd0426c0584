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

/**
 * Transparent dialog, full width and wrap height, using FullScreenDialogStyle.
 */
abstract class BaseDialogFragment(private val layoutRes: Int) : DialogFragment() {

    abstract fun initView(view: View, savedInstanceState: Bundle?)

    abstract fun onResumed()

    override fun K0(view: View, savedInstanceState: Bundle?) {
        super.K0(view, savedInstanceState)
        // The window is configured before initView, so subclasses see the final size and
        // background.
        E1()?.window?.let { dialogWindow ->
            dialogWindow.requestFeature(Window.FEATURE_NO_TITLE)
            dialogWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialogWindow.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

        }
        initView(view, savedInstanceState)
    }

    override fun p0(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(layoutRes, container, false)
    }

    override fun l0(savedInstanceState: Bundle?) {
        super.l0(savedInstanceState)
        J1(STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }

    override fun s0() {
        super.s0()
        // onResumed runs after super.s0 on every resume.
        onResumed()
    }
}
