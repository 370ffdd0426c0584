/*
 * Presents a dialog of album actions and reports the chosen one to a callback given at creation.
 * The factory stores the playlist flag in the fragment arguments and the callback in a private
 * lateinit field. initView reads the flag to show or hide the remove row, and wires each row to
 * invoke the callback with its action and then dismiss.
 */
package com.garlavan.app.ui.album

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.garlavan.app.R
import com.garlavan.app.ViewIds
import com.garlavan.app.base.BaseViewModelDialogFragment

class AlbumMoreDialog : BaseViewModelDialogFragment(R.layout.dialog_album_more) {
    /**
     * Assigned only by createInstance; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mCallback: ((AlbumMoreAction) -> Unit)

    /**
     * REMOVE_FROM_PLAYLIST can only be picked when the dialog was created with isPlaylist true,
     * since its row is hidden otherwise.
     */
    enum class AlbumMoreAction {
        SHARE, DOWNLOAD, CHANNEL, ADD_TO_PLAYLIST, REMOVE_FROM_PLAYLIST
    }

    override fun onResumed() {}

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Null when no arguments exist; the check below treats null like false and hides the
        // remove row.
        val isPlaylist = arguments?.getBoolean("IS_PLAYLIST", false)

        (view.findViewById(ViewIds.ll_removeFromPlayList) as LinearLayout).visibility =
            if (isPlaylist != true) View.GONE else View.VISIBLE

        (view.findViewById(ViewIds.ll_share) as LinearLayout).setOnClickListener {
            // The callback runs before dismiss, so the caller handles the action while the dialog
            // is still showing.
            mCallback.invoke(AlbumMoreAction.SHARE)
            dismiss()
        }

        (view.findViewById(ViewIds.ll_addToPlayList) as LinearLayout).setOnClickListener {
            mCallback.invoke(AlbumMoreAction.ADD_TO_PLAYLIST)
            dismiss()
        }

        (view.findViewById(ViewIds.ll_download) as LinearLayout).setOnClickListener {
            mCallback.invoke(AlbumMoreAction.DOWNLOAD)
            dismiss()
        }

        (view.findViewById(ViewIds.ll_podcaster) as LinearLayout).setOnClickListener {
            mCallback.invoke(AlbumMoreAction.CHANNEL)
            dismiss()
        }

        (view.findViewById(ViewIds.ll_removeFromPlayList) as LinearLayout).setOnClickListener {
            mCallback.invoke(AlbumMoreAction.REMOVE_FROM_PLAYLIST)
            dismiss()
        }
    }

    companion object AlbumMoreDialogFactory {
        /**
         * Delegates to createInstance with the same default of false.
         */
        fun newInstance(isPlaylist: Boolean = false, callback: (AlbumMoreAction) -> Unit) = createInstance(isPlaylist, callback)

        fun createInstance(isPlaylist: Boolean = false, callback: ((AlbumMoreAction) -> Unit)): AlbumMoreDialog {
            val fragment = AlbumMoreDialog()
            val bundle = Bundle()
            // Stored under the key initView reads back.
            bundle.putBoolean("IS_PLAYLIST", isPlaylist)
            fragment.arguments = bundle
            fragment.mCallback = callback
            return fragment
        }
    }
}
