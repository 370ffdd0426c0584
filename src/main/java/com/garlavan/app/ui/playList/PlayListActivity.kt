/*
 * Shows the user's playlists in a paged list and routes taps to the track screen, the ads screen
 * or a toast. The activity implements (List<PlayListModel>) -> Unit, so it passes itself to
 * loadPlaylists as the result callback. Each page it gets back goes through invoke and
 * setPlaylists into the adapter, and the empty-state view is refreshed after every add, delete or
 * load. Pages are requested first from initViews (page 1) and then by the endless scroll listener
 * as the list nears its end.
 */
package com.garlavan.app.ui.playList

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.garlavan.app.R
import com.garlavan.app.adapter.PlayListAdapter
import com.garlavan.app.base.BaseActivity
import com.garlavan.app.scroll.EndlessScrollListener
import com.garlavan.app.ui.ads.AdsActivity
import com.garlavan.dependency.data.model.PlayListModel
import kotlinx.android.synthetic.main.activity_play_list.*

class PlayListActivity : BaseActivity(R.layout.activity_play_list), (List<PlayListModel>) -> Unit {

    companion object Launcher {
        fun start(context: Context) {
            context.startActivity(Intent(context, PlayListActivity::class.java))
        }
    }

    // Built lazily on first access through a factory that receives this activity.
    private val viewModel: PlaylistViewModel by viewModels { PlaylistViewModel.PlaylistViewModelFactory(this) }

    // Created at construction time, but its lambdas only read this and viewModel when a row is
    // used, after the activity exists.
    private val adapter = PlayListAdapter(
        onItemClick = { playList ->
            when {
                // Checked first, so an empty playlist shows the toast even when hasAccess is true.
                playList.mediaCount == 0 -> {
                    ToastUtils.showShort(R.string.playlist_is_empty)
                }
                playList.hasAccess -> {
                    PlayListMediaActivity.start(this, playList)
                }
                else -> {
                    AdsActivity.start(this)
                }
            }
        },
        onDeleteItem = { playList ->
            viewModel.deletePlaylist(playList.id)
            updateEmptyState()
        },
        onAddPlayList = {
            showAddPlaylistDialog()
        }
    )

    override fun initViews(savedInstanceState: Bundle?) {
        val lim = LinearLayoutManager(this)
        rv_playList.layoutManager = lim
        rv_playList.adapter = adapter
        // The listener supplies the page numbers for later loads, after the explicit page 1
        // request below.
        rv_playList.addOnScrollListener(object : com.garlavan.app.scroll.EndlessScrollListener(lim) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                viewModel.loadPlaylists(page, this@PlayListActivity)
            }
        })
        viewModel.loadPlaylists(1, this)
        iv_back.setOnClickListener { finish() }
    }

    // Makes the activity usable as the loadPlaylists callback and forwards each received page.
    override fun invoke(playLists: List<PlayListModel>) {
        setPlaylists(playLists)
    }

    fun setPlaylists(playLists: List<PlayListModel>) {
        adapter.addPlayLists(playLists)
        updateEmptyState()
    }

    private fun showAddPlaylistDialog() {
        // For a non-premium account, itemCount 2 opens the ads screen, while itemCount 1 still
        // opens the dialog; premium accounts always get the dialog.
        if (!accountViewModel.isPremium() && adapter.itemCount> 1) {
            ActivityUtils.startActivity(AdsActivity::class.java)
        } else {
            PlaylistAddDialog.create { title ->
                viewModel.createPlaylist(title) { playList ->
                    adapter.addPlayList(playList)
                    updateEmptyState()
                }
            }.show(supportFragmentManager, "playListAdd")
        }
    }

    private fun updateEmptyState() {
        if (adapter.isEmpty())
            // Shows the error layout inside fl with the empty-playlist text whenever the adapter
            // reports no items.
            customLoading(fl, 0).showError(desc = getString(R.string.playlist_empty_stat))
        else
            customLoading().hideAllViews()
    }
}
