/*
 * Lists the albums for a category, scope and sort order taken from the intent, with endless
 * scrolling. Each load call and each scroll to the end calls loadAlbums with the same three
 * filters. Every emitted page is appended to the adapter. The full-screen loader is shown once at
 * start and hidden at the first loading change; after that, only the bottom progress bar tracks
 * loading.
 */
package com.garlavan.app.ui.album

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlavan.app.R
import com.garlavan.app.adapter.AlbumAdapter
import com.garlavan.app.base.BaseActivity
import com.garlavan.app.base.loading
import com.garlavan.app.scroll.EndlessScrollListener
import kotlinx.android.synthetic.main.activity_album_list.*

class AlbumListActivity : BaseActivity(R.layout.activity_album_list) {
    private val viewModel by viewModels<AlbumListActivityViewModel> {
        AlbumListActivityViewModel.Factory(this)
    }
    private lateinit var albumAdapter: AlbumAdapter

    // A null category in start() reads back as 0.
    private var categoryId: Int = 0
    private var scope: String? = null
    private var sortBy: String? = null

    override fun initViews(savedInstanceState: Bundle?) {
        // observeData must run first because it creates albumAdapter, which setupList attaches to
        // the list.
        observeData()
        setupList()
    }

    private fun setupList() {
        categoryId = intent.getIntExtra(CATEGORY_ID_EXTRA, 0)
        scope = intent.getStringExtra(SCOPE_EXTRA)
        sortBy = intent.getStringExtra(SORT_BY_EXTRA)
        tv_categoryName.text = intent.getStringExtra(TITLE_EXTRA)
        customLoading().showLoading()
        val linearLayoutManager = LinearLayoutManager(this)
        rv_album_list.layoutManager = linearLayoutManager
        rv_album_list.adapter = albumAdapter
        rv_album_list.addOnScrollListener(object : EndlessScrollListener(linearLayoutManager) {
            // The page number and item count are not passed on: each load sends the same filters.
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                viewModel.loadAlbums(categoryId, scope, sortBy)
            }
        })
        viewModel.loadAlbums(categoryId, scope, sortBy)

        iv_back.setOnClickListener { finish() }
    }

    private fun observeData() {
        albumAdapter = AlbumAdapter(adsViewModel) {
            AlbumActivity.start(this, it.id)
        }
        viewModel.loading.observe(this) {
            // Every loading change hides the full-screen loader, so it covers only the first load.
            customLoading().hideAllViews()
            pb_loadMore.visibility = if (it) View.VISIBLE else View.GONE
        }
        viewModel.albums.observe(this) {
            // Each emission is appended and does not replace the list, so a page that is emitted
            // twice would show twice.
            albumAdapter.addAlbums(it)
        }
    }

    companion object {
        const val CATEGORY_ID_EXTRA = "CATEGORY_ID"
        const val TITLE_EXTRA = "TITLE"
        const val SCOPE_EXTRA = "SCOPE"
        const val SORT_BY_EXTRA = "SORT_BY"

        /**
         * Every filter is optional. Missing values reach the activity as 0 or null, and the title
         * defaults to empty.
         */
        fun start(context: Context, category: Int? = null, title: String? = "", scope: String? = null, sortByView: String? = null) {
            context.startActivity(
                Intent(context, AlbumListActivity::class.java).apply {
                    putExtra(CATEGORY_ID_EXTRA, category)
                    putExtra(TITLE_EXTRA, title)
                    putExtra(SCOPE_EXTRA, scope)
                    putExtra(SORT_BY_EXTRA, sortByView)
                }
            )
        }
    }
}
