/*
 * Shows a combined search screen: a horizontal channel row and a vertical album list, both fed by
 * the SearchViewModel in the activity's store. Each query change starts both searches. The two
 * result observers work independently: a first page clears its own adapter, then items are
 * appended, and both adapters' counts are combined into `emptyResult`.
 */
package com.garlavan.app.ui.search.fragments

import android.os.Bundle
import androidx.fragment.app.createViewModelLazy
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlavan.app.R
import com.garlavan.app.ViewIds
import com.garlavan.app.adapters.AlbumListAdapter
import com.garlavan.app.adapters.ChannelAdapter
import com.garlavan.app.base.BaseFragment
import com.garlavan.app.ui.album.AlbumActivity
import com.garlavan.app.ui.channel.ChannelActivity
import com.garlavan.app.ui.search.SearchViewModel

class MainFragment : BaseFragment(R.layout.fragment_search_main) {

  private val viewModel: SearchViewModel by createViewModelLazy(
    SearchViewModel::class,
    { requireActivity().viewModelStore },
    { SearchViewModel.ViewModelFactory(activity!!) }
  )
  private lateinit var albumAdapter: AlbumListAdapter
  /**
   * Unlike albumAdapter, this adapter is created with the fragment rather than in initViews.
   * Tapping a channel opens ChannelActivity with its slug.
   */
  private val podcasterAdapter = ChannelAdapter {
    ChannelActivity.start(it.slug)
  }

  override fun initViews(savedInstanceState: Bundle?) {
    // A new album adapter is built on every initViews call. A tap opens AlbumActivity with the
    // album id.
    albumAdapter = AlbumListAdapter(viewModel.albumListData) {
      AlbumActivity.start(requireContext(), it.id)
    }
    val podcasterLayout = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
    val albumLayout = LinearLayoutManager(requireContext())
    requireView().findViewById<RecyclerView>(ViewIds.rv_podcaster).apply {
      layoutManager = podcasterLayout
      adapter = podcasterAdapter
    }
    requireView().findViewById<RecyclerView>(ViewIds.rv_album).apply {
      layoutManager = albumLayout
      adapter = albumAdapter
    }


    viewModel.query.observe(viewLifecycleOwner) {
      viewModel.searchChannels()
      viewModel.searchAlbums()
    }

    viewModel.channelResult.observe(viewLifecycleOwner) {
      if (it.isFirstPage) {
        podcasterAdapter.clear()
      }
      podcasterAdapter.addItems(it.items)
      // Reports whether both result lists are empty
      viewModel.emptyResult.a(albumAdapter.itemCount == 0 && podcasterAdapter.itemCount == 0)
    }

    viewModel.albumResult.observe(viewLifecycleOwner) {
      if (it.isFirstPage) {
        albumAdapter.clear()
      }
      albumAdapter.addItems(it.items)
      // Both observers repeat this check because results arrive separately. For example, if
      // channels return zero items first, the check stays false while the albums list still holds
      // the previous query's items, until a first album page clears it.
      viewModel.emptyResult.a(albumAdapter.itemCount == 0 && podcasterAdapter.itemCount == 0)
    }
  }
}
