/*
 * Shows album search results as an endlessly scrolling vertical list, fed by the SearchViewModel
 * shared with the host activity. A keyword change starts a fresh album load, and scrolling near
 * the end asks for the next page. Each albumsResult either adds its items to the list or, when its
 * replace flag is set, first clears the list and resets the scroll listener. Tapping an album
 * opens AlbumActivity with its id.
 */
package com.garlavan.app.ui.search.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlavan.app.R
import com.garlavan.app.adapter.AlbumAdapter
import com.garlavan.app.base.BaseFragment
import com.garlavan.app.scroll.EndlessScrollListener
import com.garlavan.app.ui.album.AlbumActivity
import com.garlavan.app.ui.search.SearchViewModel
import kotlinx.android.synthetic.main.fragment_search_album.*

class SearchAlbumFragment : BaseFragment(R.layout.fragment_search_album) {

    // Scoped to the activity, so each search fragment using it reads the same keyword and result
    // streams.
    private val viewModel by activityViewModels<SearchViewModel> {
        SearchViewModel.ViewModelFactory(requireActivity())
    }

    private lateinit var adapter: AlbumAdapter

    override fun initViews(savedInstanceState: Bundle?) {
        val llm = LinearLayoutManager(requireContext())
        adapter = AlbumAdapter(adsViewModel) {
            AlbumActivity.start(requireContext(), it.id)
        }
        val scrollListener = object : EndlessScrollListener(llm) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                // Passes the listener's page number, while the keyword observer below calls
                // loadAlbums with no page.
                viewModel.loadAlbums(page)
            }
        }
        viewModel.keyword.observe(this, Observer {
            viewModel.loadAlbums()
        })
        rv_album.layoutManager = llm
        rv_album.adapter = adapter
        rv_album.addOnScrollListener(scrollListener)
        viewModel.loading
            .observe(viewLifecycleOwner,
                Observer { isLoading -> pb_loadMore.visibility = if (isLoading) View.VISIBLE else View.GONE })
        viewModel.albumsResult
            .observe(
                viewLifecycleOwner, Observer {
                    // A replace result starts a new list, so the old items and the listener's
                    // paging state are dropped before the new items are added.
                    if (it.replace) {
                        adapter.clearAll()
                        scrollListener.reset()
                    }
                    adapter.addAlbums(it.items)
                }
            )
    }
}
