/*
 * Shows a combined search summary: a horizontal row of channels above a vertical list of albums,
 * both fed from the activity-scoped SearchViewModel. Each keyword change asks for both lists with
 * no page number. There is no scroll listener, so neither list pages further. Each result observer
 * updates its own adapter and then works out the shared noResult flag again from both adapters.
 */
package com.garlavan.app.ui.search.fragments

import android.os.Bundle
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.garlavan.app.R
import com.garlavan.app.adapter.AlbumAdapter
import com.garlavan.app.adapter.PodcasterAdapter
import com.garlavan.app.base.BaseFragment
import com.garlavan.app.ui.album.AlbumActivity
import com.garlavan.app.ui.channel.ChannelActivity
import com.garlavan.app.ui.search.SearchViewModel
import kotlinx.android.synthetic.main.fragment_search_main.*

class SearchMainFragment : BaseFragment(R.layout.fragment_search_main) {

    private val viewModel by activityViewModels<SearchViewModel> {
        SearchViewModel.ViewModelFactory(activity!!)
    }
    private lateinit var albumAdapter: AlbumAdapter
    private val channelAdapter = PodcasterAdapter { channels ->
        ChannelActivity.launcher.start(channels.slug)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        albumAdapter =
            AlbumAdapter(adsViewModel) { AlbumActivity.start(requireContext(), it.id) }
        val llmHorizontal = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        val llmVertical = LinearLayoutManager(requireContext())
        rv_podcaster.layoutManager = llmHorizontal
        rv_podcaster.adapter = channelAdapter
        rv_album.layoutManager = llmVertical
        rv_album.adapter = albumAdapter
        // Both loads start on every keyword change, and their results may arrive in either order,
        // so each observer below recomputes noResult.
        viewModel.keyword.observe(viewLifecycleOwner, Observer {
            viewModel.loadChannels()
            viewModel.loadAlbums()
        })
        // The "no result" flag is set when neither list has any items
        viewModel.channelsResult
            .observe(
                viewLifecycleOwner, Observer {
                    if (it.replace) {
                        channelAdapter.clearPodcasters()
                    }
                    channelAdapter.addPodcasters(it.items)
                    // Runs after the new items are added so the count includes them. For example,
                    // if channels arrive with 3 items while albums are still empty, the flag
                    // becomes false.
                    viewModel.noResult.value = albumAdapter.itemCount == 0 && channelAdapter.itemCount == 0
                }
            )
        viewModel.albumsResult
            .observe(
                viewLifecycleOwner, Observer {
                    if (it.replace) {
                        albumAdapter.clearAll()
                    }
                    albumAdapter.addAlbums(it.items)
                    viewModel.noResult.value = albumAdapter.itemCount == 0 && channelAdapter.itemCount == 0
                }
            )
    }
}
