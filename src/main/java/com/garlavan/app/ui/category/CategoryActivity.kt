/*
 * Shows music, podcast and audiobook categories in three four-column grids, plus a search field
 * with recent-search chips and a short album preview. One category model from the category view
 * model is split across the three grid adapters. Typed text becomes the search view model's
 * keyword after a pause, each keyword change reloads albums, and the result fills the preview. The
 * search icon and the keyboard search action both open the search screen and record non-empty
 * queries.
 */
package com.garlavan.app.ui.category

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.activity.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager
import com.garlavan.app.R
import com.garlavan.app.adapter.AlbumAdapter
import com.garlavan.app.adapter.CategoryAdapter
import com.garlavan.app.adapter.SearchAdapter
import com.garlavan.app.base.BaseActivity
import com.garlavan.app.base.loading
import com.garlavan.app.ui.album.AlbumActivity
import com.garlavan.app.ui.search.SearchActivity
import com.garlavan.app.ui.search.SearchViewModel
import app.media.addAfterTextChangedListener
import kotlinx.android.synthetic.main.activity_category.*

class CategoryActivity :  BaseActivity(R.layout.activity_category) {

    private val categoryViewModel by viewModels<CategoryActivityViewModel>{
        CategoryActivityViewModel.ViewModelFactory(this)
    }

    private val searchViewModel by viewModels<SearchViewModel> {
        SearchViewModel.ViewModelFactory(this)
    }


    // Built in initViews because it needs adsViewModel; every observer that touches it is
    // registered after that assignment.
    private lateinit var albumAdapter: AlbumAdapter
    // Holds the pending delayed keyword update so each keystroke can cancel the one before it.
    private val handler = Handler()
    private val podcastAdapter = CategoryAdapter()
    private val musicAdapter: CategoryAdapter = CategoryAdapter()
    private val audioBookAdapter = CategoryAdapter()
    // Tapping an entry opens the search screen for that entry; the second callback deletes the
    // entry from the search history repository.
    private val searchHistoryAdapter = SearchAdapter( {
        SearchActivity.start(this,it,false)
    },{
        categoryViewModel.searchHistory.delete(it)
    })

    // An empty query still opens the search screen but is never written to history.
    private fun searchFromInput(){
        val query = et_search.text.toString()
        et_search.clearFocus()
        SearchActivity.start(this,query,false)
        if(query.isNotEmpty())
            categoryViewModel.searchHistory.insert(query)
    }



    override fun initViews(savedInstanceState: Bundle?) {


        albumAdapter = AlbumAdapter(adsViewModel, {
            AlbumActivity.start(this,it.id)
        })

        val chipsLayoutManager = ChipsLayoutManager.newBuilder(this)
        // Centred chip rows of at most five history entries each, with scrolling turned off.
        val layoutManager = chipsLayoutManager
            .setScrollingEnabled(false)
            .setMaxViewsInRow(5)
            .setGravityResolver(CenterGravityProvider)
            .setOrientation(1)
            .setRowStrategy(1)
            .withLastRow(true)
            .build()

        rv_musicCategory.layoutManager = GridLayoutManager(this,4)
        rv_podcastCategory.layoutManager = GridLayoutManager(this,4)
        rv_audioBook.layoutManager = GridLayoutManager(this,4)

        rv_searchResult.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this)
        rv_searchHistory.layoutManager = layoutManager

        rv_musicCategory.adapter = musicAdapter
        rv_audioBook.adapter = audioBookAdapter
        rv_podcastCategory.adapter = podcastAdapter
        rv_searchHistory.adapter = searchHistoryAdapter

        rv_searchResult.adapter = albumAdapter


        categoryViewModel.categoryLiveData.observe(this){
            podcastAdapter.setCategories(it.podcast)
            musicAdapter.setCategories(it.music)
            audioBookAdapter.setCategories(it.audioBook)
        }


        categoryViewModel.loading.observe(this){
            customLoading().setLoading(it)
        }

        categoryViewModel.loadCategories()
        iv_back.setOnClickListener {
            finish()
        }

        iv_search.setOnClickListener {
            searchFromInput()
        }

        categoryViewModel.searchHistory.searches.observe(this) {
            // History shows only while the field has focus and at least one search exists; the
            // adapter still receives the first five entries either way.
            val visibility = if (et_search.hasFocus()) {
                if (it.isNotEmpty()) View.VISIBLE else View.GONE
            } else {
                View.GONE
            }
            rv_searchHistory.visibility = visibility
            tv_searchHistory.visibility = visibility
            searchHistoryAdapter.setSearchList(it.take(5))
        }

        searchViewModel.albumsResult.observe(this){
            // Results stay hidden once the field is cleared, even if a late response still carries
            // items; the list is replaced, not appended, with the first three albums.
            val visibility = if(it.items.isNotEmpty() && et_search.text.isNotEmpty()) View.VISIBLE else View.GONE
            rv_searchResult.visibility = visibility
            tv_searchResult.visibility = visibility
            albumAdapter.clearAll()
            albumAdapter.addAlbums(it.items.take(3))
        }

        // Every keyword value, including an empty one, triggers a new album load.
        searchViewModel.keyword.observe(this){
            searchViewModel.loadAlbums()
        }

        // An emptied field updates the keyword at once, typed text only after a short pause
        et_search.addAfterTextChangedListener { text ->
            handler.removeCallbacksAndMessages(null)
            // For example, typing "ab" quickly posts "a", then cancels it on "b"; only "ab"
            // reaches the keyword, 500 ms after the last key.
            if (text.isNullOrEmpty()) {
                handler.removeCallbacksAndMessages(null)
                searchViewModel.keyword.value = text
            } else {
                handler.postDelayed({
                    searchViewModel.keyword.value = text
                }, 500)
            }
        }

        et_search.setOnEditorActionListener { _, actionId, keyEvent ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchFromInput()
            }
            // Returning false leaves the action unconsumed, so the keyboard's default handling
            // still runs.
            false
        }

        et_search.setOnFocusChangeListener { v, hasFocus ->
            val isEmpty = categoryViewModel.searchHistory.searches.value.isNullOrEmpty()
            // Focus changes recheck the current history value, since the searches observer only
            // runs when the list itself changes.
            tv_searchHistory.visibility = if (hasFocus && !isEmpty) View.VISIBLE else View.GONE
            rv_searchHistory.visibility = if (hasFocus && !isEmpty) View.VISIBLE else View.GONE
        }
    }

    companion object {
        fun startActivity(context: Context) = start(context)

        fun start(context: Context){
            context.startActivity(Intent(context, CategoryActivity::class.java))
        }
    }
}
