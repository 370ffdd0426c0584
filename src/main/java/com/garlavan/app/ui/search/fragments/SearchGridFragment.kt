/*
 * Shows channel search results in a four-column grid with endless scrolling, driven by the
 * activity-scoped SearchViewModel shared with the other search tabs. Keyword changes call
 * loadChannels with no page, and the scroll listener asks for later pages. Each channelsResult
 * adds items, or first clears the adapter and resets the listener when replace is set. Two loading
 * streams drive separate indicators. Tapping a channel launches ChannelActivity with its slug.
 */
package com.garlavan.app.ui.search.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlavan.app.R
import com.garlavan.app.adapter.PodcasterAdapter
import com.garlavan.app.base.BaseFragment
import com.garlavan.app.scroll.EndlessScrollListener
import com.garlavan.app.ui.channel.ChannelActivity
import com.garlavan.app.ui.search.SearchViewModel
import kotlinx.android.synthetic.main.fragment_search_album.*

class SearchGridFragment : BaseFragment(R.layout.fragment_search_album) {

    private val viewModel by activityViewModels<SearchViewModel> {
        SearchViewModel.ViewModelFactory(activity!!)
    }

    private val channelAdapter = PodcasterAdapter {
        ChannelActivity.launcher.start(it.slug)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // Four columns per row, and the scroll listener is built on this same manager so it tracks
        // position in the grid.
        val glm = GridLayoutManager(requireContext(), 4)
        val scrollListener = object : EndlessScrollListener(glm) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                viewModel.loadChannels(page)
            }
        }
        rv_album.layoutManager = glm
        rv_album.adapter = channelAdapter
        viewModel.keyword.observe(viewLifecycleOwner, Observer {
            viewModel.loadChannels()
        })
        rv_album.addOnScrollListener(scrollListener)
        // loadingLiveData drives the loading view from customLoading, while loading toggles
        // pb_loadMore for page loads.
        viewModel.loadingLiveData
            .observe(
                this, Observer { isLoading ->
                    customLoading(holder).setLoading(isLoading)
                }
            )
        viewModel.loading
            .observe(
                this, Observer { isLoading ->
                    pb_loadMore.visibility = if (isLoading) View.VISIBLE else View.GONE
                }
            )
        viewModel.channelsResult
            .observe(
                viewLifecycleOwner, Observer {
                    // Clearing the adapter and resetting the listener together keeps the
                    // listener's page tracking in step with the emptied adapter before the new
                    // items arrive.
                    if (it.replace) {
                        channelAdapter.clearPodcasters()
                        scrollListener.reset()
                    }
                    channelAdapter.addPodcasters(it.items)
                }
            )
    }
}
