/*
 * Shows a four-column grid of podcasters whose kind arrives as a PodcasterType extra set by start.
 * setupRecyclerView reads that extra, attaches the adapter and a scroll listener that asks for
 * more, and observeViewModel binds both loading flags and the channel batches. onResume picks the
 * title and load call from type, and firstLoad decides whether the next batch clears the adapter
 * first.
 */
package com.garlavan.app.ui.channel

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlavan.app.R
import com.garlavan.app.adapter.PodcasterAdapter
import com.garlavan.app.base.BaseActivity
import com.garlavan.app.scroll.EndlessScrollListener
import kotlinx.android.synthetic.main.activity_podcaster_list.*

class PodcasterListActivity : BaseActivity(layoutResId = R.layout.activity_podcaster_list) {

    private val viewModel by viewModels<ChannelListActivityViewModel> { ChannelListActivityViewModel.ViewModelFactory(this) }
    // This stays true until a batch is shown, and the observer clears the adapter only while it is
    // true.
    private var firstLoad = true
    private val adapter = PodcasterAdapter(podcasterClickedListener = { podcaster ->
        ChannelActivity.open(slug = podcaster.slug)
    })
    private lateinit var type: PodcasterType


    private fun setupRecyclerView() {
        // The key must match the one used in start. A missing extra makes this cast to a non-null
        // type throw.
        type = intent.getSerializableExtra("PODCASTER_LIST_TYPE_EXTRA") as PodcasterType
        val layoutManager = GridLayoutManager(this, 4)
        rv_podcaster.layoutManager = layoutManager
        rv_podcaster.setHasFixedSize(true)

        rv_podcaster.adapter = adapter
        rv_podcaster.addOnScrollListener(object : EndlessScrollListener(layoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                viewModel.loadMore()
            }
        })

        iv_back.setOnClickListener {
            finish()
        }
    }

    private fun observeViewModel() {
        viewModel.loadingLiveData.observe(this, Observer {
            customLoading().setLoading(it)
        })

        // This drives the footer spinner for paging, while loadingLiveData above drives the
        // full-screen loading view.
        viewModel.loading.observe(this, Observer {
            pb_loadMore.isVisible = it
        })

        viewModel.channels.observe(this, Observer { list ->
            // The first batch after a fresh load replaces what is shown
            if (firstLoad) {
                adapter.clearPodcasters()
                firstLoad = false
            }
            adapter.addPodcasters(list)
        })
    }

    override fun initViews(savedInstanceState: Bundle?) {
        setupRecyclerView()
        observeViewModel()
    }

    override fun onResume() {
        super.onResume()
        // type is lateinit, so this relies on initViews having run setupRecyclerView first. The
        // plain list leaves firstLoad false after its first batch, so coming back keeps what is
        // shown. The follower and following lists set it to true on every resume, so the shown
        // list is cleared when the next batch arrives.
        when (type) {
            PodcasterType.NORMAL_TYPE -> {
                tv_title.setText(R.string.podcasters)
                viewModel.loadChannels(firstLoad)
            }
            PodcasterType.FOLLOWER_TYPE -> {
                firstLoad = true
                tv_title.setText(R.string.follower)
                viewModel.loadFollowers(firstLoad)
            }
            PodcasterType.FOLLOWING_TYPE -> {
                firstLoad = true
                tv_title.setText(R.string.following)
                viewModel.loadFollowings(firstLoad)
            }
        }
    }

    companion object Launcher {
        fun start(context: Context, podcasterTypeEnum: PodcasterType) {
            val intent = Intent(context, PodcasterListActivity::class.java)
            intent.putExtra("PODCASTER_LIST_TYPE_EXTRA", podcasterTypeEnum)
            context.startActivity(intent)
        }
    }

}
