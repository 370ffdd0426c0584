/*
 * Shows podcaster search results in a four-column grid, with paging driven by SearchViewModel. A
 * change to the search query starts a new search, and the scroll listener's onLoadMore asks for a
 * given page. When a result is marked isNewSearch, the adapter is cleared and the listener is
 * reset before the new items are appended. The two loading flags drive a loader built on holder
 * and a progress bar for loading more.
 */
package com.garlavan.app.ui.search.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlavan.app.R
import com.garlavan.app.adapters.ChannelAdapter
import com.garlavan.app.base.BaseFragment
import com.garlavan.app.listeners.EndlessScrollListener
import com.garlavan.app.ui.search.SearchViewModel
import kotlinx.android.synthetic.main.fragment_search_album.*

class PodcasterFragment : BaseFragment(R.layout.fragment_search_album) {

    // The view model is taken from the activity's store, so this instance is shared with other
    // fragments of that activity; activity!! throws if the fragment is detached when the model is
    // first read.
    private val viewModel: SearchViewModel by createViewModelLazy(
        SearchViewModel::class,
        ViewModelStoreProvider(this)
    ) { SearchViewModel.ViewModelFactory(activity!!) }

    private val channelAdapter = ChannelAdapter(ChannelClickHandler)


    override fun initViews(savedInstanceState: Bundle?) {


        val layoutManager = GridLayoutManager(requireContext(), 4)

        val endlessScrollListener = object : EndlessScrollListener(layoutManager) {
            override fun onLoadMore(currentPage: Int, totalItemCount: Int, recyclerView: RecyclerView) {
                viewModel.searchPodcasters(currentPage)
            }
        }

        rv_album.layoutManager = layoutManager
        rv_album.adapter = channelAdapter
        viewModel.searchQuery.observe(viewLifecycleOwner, Observer {
            viewModel.searchPodcasters()
        })

        rv_album.addOnScrollListener(
            endlessScrollListener
        )
        viewModel.isLoading.observe(this, Observer {
            val customLoading = customLoading(holder)
            customLoading.setLoading(it)
        })

        viewModel.isLoadingMore.observe(this, Observer {
            pb_loadMore.visibility =
                if (it) View.VISIBLE else View.GONE
        })
        viewModel.podcasters.observe(viewLifecycleOwner, Observer {
            // Clearing the items and resetting the listener here keeps pages from an earlier query
            // out of the new results.
            if (it.isNewSearch) {
                channelAdapter.clearItems()
                endlessScrollListener.resetState()
            }
            channelAdapter.addItems(it.items)
        })

    }

    override fun onDestroyView() {

        super.onDestroyView()

    }

}
