/*
 * Shows a bottom sheet of album actions; each tapped row reports its choice through the callback
 * given to newInstance and then closes the sheet. The playlist flag is kept in the fragment
 * arguments, while the callback is kept only in a field. The remove-from-playlist row is shown
 * only when that flag is true.
 */
package com.garlavan.app.ui.album

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.garlavan.app.R
import com.garlavan.app.base.BaseBottomDialogFragment

class AlbumMoreOptionBottomDialog : BaseBottomDialogFragment(R.layout.dialog_album_more) {

    companion object {
        /**
         * Create the dialog here rather than with the constructor, because only this method sets
         * mCallback, and a click before it is set throws.
         */
        fun newInstance(
            isPlaylist: Boolean = false,
            callback: (CallbackEnum) -> Unit
        ): AlbumMoreOptionBottomDialog {
            return AlbumMoreOptionBottomDialog().also { dialog ->
                dialog.arguments = Bundle().also { bundle ->
                    bundle.putBoolean("IS_PLAYLIST", isPlaylist)
                }
                dialog.mCallback = callback
            }
        }
    }

    enum class CallbackEnum {
        SHARE,
        DOWNLOAD,
        CHANNEL,
        ADD_TO_PLAYLIST,
        REMOVE_FROM_PLAYLIST
    }

    private lateinit var mCallback: (CallbackEnum) -> Unit

    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        // Without arguments this yields null, which the == true check treats as false, hiding the
        // row.
        val isPlaylist = arguments?.getBoolean("IS_PLAYLIST", false)
        view.findViewById<LinearLayout>(R.id.ll_removeFromPlayList).visibility =
            if (isPlaylist == true) View.VISIBLE else View.GONE

        view.findViewById<LinearLayout>(R.id.ll_share).setOnClickListener {
            mCallback(CallbackEnum.SHARE)
            // The callback runs before the sheet is dismissed.
            dismiss()
        }
        view.findViewById<LinearLayout>(R.id.ll_addToPlayList).setOnClickListener {
            mCallback(CallbackEnum.ADD_TO_PLAYLIST)
            dismiss()
        }
        view.findViewById<LinearLayout>(R.id.ll_download).setOnClickListener {
            mCallback(CallbackEnum.DOWNLOAD)
            dismiss()
        }
        view.findViewById<LinearLayout>(R.id.ll_podcaster).setOnClickListener {
            mCallback(CallbackEnum.CHANNEL)
            dismiss()
        }
        view.findViewById<LinearLayout>(R.id.ll_removeFromPlayList).setOnClickListener {
            mCallback(CallbackEnum.REMOVE_FROM_PLAYLIST)
            dismiss()
        }
    }
}
