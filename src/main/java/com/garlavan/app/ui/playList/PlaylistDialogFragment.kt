/*
 * Shows a dialog that adds one media item to a playlist, keeping the item's id from its arguments.
 * The playlist ViewModel is taken from the host activity's store, so the activity and this dialog
 * share one instance. initView loads the playlists into the adapter and shows empty-state views if
 * none came back. Picking a playlist adds the item and closes the dialog. The add-new row either
 * opens AdsActivity or a PlaylistAddDialog, whose result is pushed straight into the adapter.
 */
package com.garlavan.app.ui.playList

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.createViewModelLazy
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ActivityUtils
import com.garlavan.app.R
import com.garlavan.app.ViewIds
import com.garlavan.app.adapter.PlayListAddAdapter
import com.garlavan.app.base.BaseViewModelDialogFragment
import com.garlavan.app.ui.ads.AdsActivity

class PlaylistDialogFragment : BaseViewModelDialogFragment(R.layout.dialog_playlist) {

    companion object {
        /**
         * The id is stored under the "mediaID" key, which initView reads back with !!, so a
         * fragment created without this method has null arguments and throws in initView.
         */
        fun newInstance(mediaID: String): PlaylistDialogFragment {
            val fragment = PlaylistDialogFragment()
            val args = Bundle()
            args.putString("mediaID", mediaID)

            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var mediaID: String

    /**
     * Scoped to requireActivity().viewModelStore, so the factory only runs if the activity has no
     * PlaylistViewModel yet; the cast needs the host to be an AppCompatActivity.
     */
    private val viewModel by createViewModelLazy(
        PlaylistViewModel::class,
        { requireActivity().viewModelStore },
        { PlaylistViewModel.PlaylistViewModelFactory(activity as AppCompatActivity) }
    )

    /**
     * Built when the fragment is constructed, but the click lambda reads mediaID only when a
     * playlist is tapped, and initView has set it by then.
     */
    private val adapter = PlayListAddAdapter(
        clickListener = { playList ->
            viewModel.addMediaToPlaylist(playList, mediaID)
            dismiss()
        },
        onAddPlaylistClicked = {
            showAddPlaylistDialog()
        }
    )

    private fun showAddPlaylistDialog() {

        // accountViewModel comes from the base class; a non-premium user goes to AdsActivity once
        // the adapter holds more than one item (itemCount 2 goes to ads, itemCount 1 opens the
        // create dialog), and premium users always get the dialog.
        if (!accountViewModel.isPremium() && adapter.itemCount > 1) {
            ActivityUtils.startActivity(AdsActivity::class.java)

        } else {

            PlaylistAddDialog
                .factory
                .newInstance {
                    // The new playlist is appended to the adapter only after the ViewModel's
                    // callback, then the empty-state check runs again.
                    viewModel.createPlaylist(it) { playList ->

                        adapter.addPlayList(playList)

                        updateEmptyState()
                    }

                }
                .show(
                    parentFragmentManager,
                    "playListAdd"
                )
        }
    }

    private fun updateEmptyState() {
        // Reveals the tv text and bt button only when the adapter has no items; with one or more
        // items their visibility is left as it is.
        if (adapter.itemCount == 0) {
            val noDataFound = requireView().findViewById<TextView>(ViewIds.tv)
            noDataFound.visibility = View.VISIBLE
            val noDataImage = requireView().findViewById<Button>(ViewIds.bt)
            noDataImage.visibility = View.VISIBLE
        }
    }

    override fun initView(view: View, bundle: Bundle?) {

        // Both !! throw if the fragment was not created through newInstance or the key holds null.
        val mediaID = this.arguments!!.getString("mediaID")!!
        this.mediaID = mediaID

        requireView().findViewById<RecyclerView>(ViewIds.rv_playList).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(ViewIds.rv_playList).adapter = adapter


        // The empty-state button leaves this dialog's flow and opens the full playlist screen.
        requireView().findViewById<Button>(ViewIds.bt).setOnClickListener {
            PlayListActivity.start(requireContext())
        }

        // The progress bar stays visible until this callback delivers the list; the empty-state
        // check then runs against the new items. A list that comes after the dialog is gone is
        // dropped.
        viewModel.loadPlaylists { playLists ->
            if (this.view == null) return@loadPlaylists

            requireView().findViewById<ProgressBar>(ViewIds.pb_loading).visibility = View.GONE
            adapter.setPlayLists(playLists)
            updateEmptyState()
        }
    }

    override fun onResumed() {}
}
