/*
 * Shows a dialog asking for a playlist title and passes the trimmed, non-empty title to the
 * callback given at creation. initView wires the action button. An empty title only shows a toast
 * and leaves the dialog open, while a valid title calls the callback and then dismisses the
 * dialog.
 */
package com.garlavan.app.ui.playList

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.widget.AppCompatEditText
import com.blankj.utilcode.util.ToastUtils
import com.garlavan.app.R
import com.garlavan.app.base.BaseDialogFragment

/**
 * Created through newInstance, the only place mCallback is set; an instance the system recreates
 * (e.g. after rotation) has no callback and closes itself.
 */
class PlayListAddBottomDialog : BaseDialogFragment(R.layout.dialog_playlist_add) {

    private lateinit var mCallback: (String) -> Unit

    override fun initView(view: View, savedInstanceState: Bundle?) {
        if (!this::mCallback.isInitialized) {
            dismiss()
            return
        }
        // Closing the dialog by tapping outside or pressing back dismisses it without calling the
        // callback.
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)

        requireView().findViewById<Button>(R.id.btn_action).setOnClickListener {
            val et = requireView().findViewById<AppCompatEditText>(R.id.et_title)
            // Because the title is trimmed, an input of only spaces such as "   " becomes "" and
            // is rejected as empty.
            val name = et.text.toString().trim()

            if (name.isEmpty()) {
                ToastUtils.showShort(R.string.playlist_title_is_empty)
                return@setOnClickListener
            } else {
                mCallback.invoke(name)
                dismiss()
            }
        }
    }

    override fun onResumed() {}

    companion object {
        fun newInstance(callback: (String) -> Unit) = PlayListAddBottomDialog().apply { this.mCallback = callback }
    }
}
