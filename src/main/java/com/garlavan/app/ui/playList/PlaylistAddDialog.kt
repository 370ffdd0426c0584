/*
 * Dialog that takes a playlist title and passes the trimmed text to the callback given to create,
 * then closes. Blank input shows a toast and keeps the dialog open.
 */
package com.garlavan.app.ui.playList

import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.garlavan.app.R
import com.garlavan.app.base.BaseDialogFragment
import kotlinx.android.synthetic.main.dialog_playlist_add.*

class PlaylistAddDialog :BaseDialogFragment(R.layout.dialog_playlist_add){
    // Only create() assigns this. An instance the system recreates (e.g. after rotation) has none
    // and closes itself.
    private lateinit var mCallback: (String)-> Unit

    companion object Factory{
        fun create(callback: (String)-> Unit): PlaylistAddDialog{
            return PlaylistAddDialog().apply {
                this.mCallback = callback
            }
        }

        /**
         * Returns the companion object itself.
         */
        val factory get() = Factory

        /**
         * Same as create, under another name.
         */
        fun newInstance(callback: (String) -> Unit) = create(callback)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Guard for a recreated instance that never went through create.
        if (!this::mCallback.isInitialized) {
            dismiss()
            return
        }
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)

        btn_action.setOnClickListener {
            // Trimming turns "  Rock " into "Rock", and input of only spaces becomes empty, which
            // is rejected.
            val title = et_title.text.toString().trim()
            if (title.isEmpty()){
                ToastUtils.showShort(R.string.playlist_title_is_empty)
            }else{
                // The callback runs before dismiss, while the dialog is still attached.
                mCallback.invoke(title)
                dismiss()
            }
        }
    }

    override fun onResumed() {}
}
