/*
 * Bottom dialog for adding one media item, given by the mediaID argument, to a playlist or for
 * creating a new playlist. onViewReady reads the argument, attaches the adapter and asks the
 * activity-scoped view model for playlists, filling the list when they arrive. The adapter's first
 * callback adds the media to the given item and dismisses. Its second callback starts creation
 * through PlayListAddBottomDialog, whose title becomes a playlist that is appended to the list.
 * When the list is empty, a message and a button leading to PlayListActivity are shown.
 */
package com.garlavan.app.ui.playList

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.createViewModelLazy
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.garlavan.app.R
import com.garlavan.app.adapter.PlayListAddAdapter
import com.garlavan.app.base.BaseBottomDialogFragment
import com.garlavan.app.ui.payment.AdsActivity

class PlayListBottomDialog : BaseBottomDialogFragment(R.layout.dialog_playlist) {
    companion object {
        fun newInstance(mediaID: String) = PlayListBottomDialog().apply {
            arguments = Bundle().apply {
                putString("mediaID", mediaID)
            }
        }
    }


    /**
     * Set in onViewReady from the arguments. The adapter's add callback reads it, so that callback
     * must not fire before then.
     */
    private lateinit var mediaID: String

    // The view model is shared with the hosting activity
    private val playlistViewModel by createViewModelLazy(
        PlaylistViewModel::class,
        storeProducer = ActivityStoreProvider(this),
        factoryProducer = { PlaylistViewModel.PlaylistViewModelFactory(activity as AppCompatActivity) })

    private val adapter = PlayListAddAdapter({
        playlistViewModel.addMediaToPlaylist(it, mediaID)
        dismiss()
    }) {

        addToPlaylist()
    }


    private fun addToPlaylist() {
        if (userSession.isPremium().not()) {
            // A non-premium user with more than one playlist gets ActivityUtils.startActivity with AdsActivity instead of
            // the create dialog.
            if (adapter.itemCount > 1) {
                ActivityUtils.startActivity(AdsActivity::class.java)
                return
            }
        }
        // The view model is asked only after the user confirms a non-empty title. The list grows
        // only once the view model reports the created playlist.
        PlayListAddBottomDialog.newInstance { title ->
            playlistViewModel.createPlaylist(title) { playList ->
                adapter.add(playList)
                checkPlayList()
            }
        }.show(parentFragmentManager, "playListAdd")
    }

    /**
     * This method only turns the empty-state views on and never hides them.
     */
    private fun checkPlayList() {
        if (adapter.itemCount == 0) {
            val tv = requireView().findViewById<TextView>(R.id.tv)
            tv.isVisible = true
            val button = requireView().findViewById<Button>(R.id.bt)
            button.isVisible = true
        }
    }

    override fun onViewReady(view: View, savedInstanceState: Bundle?) {
        // A dialog created without newInstance has no arguments, so this line throws.
        mediaID = arguments!!.getString("mediaID")!!
        requireView().findViewById<RecyclerView>(R.id.rv_playList).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@PlayListBottomDialog.adapter
        }

        requireView().findViewById<Button>(R.id.bt).setOnClickListener {
            PlayListActivity.start(requireContext())
        }
        // The spinner is hidden only once the playlists arrive; playlists that come after the
        // dialog is gone are dropped.
        playlistViewModel.loadPlaylists {
            if (this.view == null) return@loadPlaylists
            requireView().findViewById<ProgressBar>(R.id.pb_loading).isGone = true
            adapter.setItems(it)
            checkPlayList()
        }
    }
}
