/*
 * Lists album search results with endless scrolling, using a SearchViewModel held in the
 * activity's store. A change to the query restarts the album search, and scrolling near the end
 * asks for further pages. Results flow back through `albumResult`: a first page clears the list
 * and resets the scroll paging before items are appended.
 */
package com.garlavan.app.ui.search.fragments

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.fragment.app.createViewModelLazy
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlavan.app.R
import com.garlavan.app.ViewIds
import com.garlavan.app.adapters.AlbumListAdapter
import com.garlavan.app.base.BaseFragment
import com.garlavan.app.util.EndlessScrollListener
import com.garlavan.app.ui.album.AlbumActivity
import com.garlavan.app.ui.search.SearchViewModel

class AlbumFragment : BaseFragment(R.layout.fragment_search_album) {
  /**
   * The factory reads `activity!!` on first access of `viewModel`, in initViews, and throws if the
   * fragment is detached then.
   */
  private val viewModel: SearchViewModel by createViewModelLazy(SearchViewModel::class, { requireActivity().viewModelStore }, { SearchViewModel.ViewModelFactory(activity!!) })
  private lateinit var adapter: AlbumListAdapter

  override fun initViews(savedInstanceState: Bundle?) {
    val linearLayoutManager = LinearLayoutManager(requireContext())

    adapter = AlbumListAdapter(viewModel.albumListData) {
      AlbumActivity.start(requireContext(), it.id)
    }

    // The endless-scroll listener supplies the page number that is passed straight to
    // searchAlbums.
    val scrollListener = object : EndlessScrollListener(linearLayoutManager) {
      override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
        viewModel.searchAlbums(page)
      }
    }

    // Each new query starts a fresh album search with no page argument.
    viewModel.query.observe(viewLifecycleOwner) { viewModel.searchAlbums() }

    requireView().findViewById<RecyclerView>(ViewIds.rv_album).apply {
      layoutManager = linearLayoutManager
      adapter = this@AlbumFragment.adapter
      addOnScrollListener(scrollListener)
    }

    // These observers follow the fragment's view, so they end when the view is destroyed.
    viewModel.loadingMore.observe(viewLifecycleOwner) {
      requireView().findViewById<ProgressBar>(ViewIds.pb_loadMore).visibility = if (it) View.VISIBLE else View.GONE
    }

    viewModel.albumResult.observe(viewLifecycleOwner) {
      // Without the reset, the scroll listener would keep its paging state from the previous query
      // while the list starts over.
      if (it.isFirstPage) {
        adapter.clear()
        scrollListener.resetState()
      }
      adapter.addItems(it.items)
    }
  }
}
