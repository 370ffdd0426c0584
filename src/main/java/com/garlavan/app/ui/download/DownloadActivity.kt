package com.garlavan.app.ui.download

import android.os.Bundle
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.media.session.PlayType
import com.garlavan.app.R
import com.garlavan.app.ViewIds
import com.garlavan.app.adapter.DownloadAdapter
import com.garlavan.app.base.BaseActivity
import com.garlavan.app.ui.player.PlayerActivity
import f.g.a.a
import f.g.a.b
import f.g.a.d_2
import f.g.b.n_2
import f.g.a.E
import f.g.a.F
import f.g.a.G
import f.g.a.H
import f.g.a.K

/**
 * Lists downloads. Users without a subscription see only the five entries with the largest k1().
 */
class DownloadActivity : BaseActivity(R.layout.activity_download) {
    companion object {
        fun start() {
            app.compat.utilcode.a.l(DownloadActivity::class.java)
        }
    }

    /**
     * The first callback opens the player in DOWNLOAD mode. The others act on the download id. The
     * fourth deletes the file before calling remove.
     */
    private val adapter =
        DownloadAdapter(
            {
                PlayerActivity.launcher.launch(
                    this@DownloadActivity,
                    mediaId = it.media.id.toString(),
                    playType = PlayType.DOWNLOAD,
                )
            },
            {
                downloadViewModel.fetch.E(it.download.id)
            },
            {
                downloadViewModel.fetch.H(it.download.id)
            },
            {
                com.blankj.utilcode.util.FileUtils.delete(it.download.file)
                downloadViewModel.fetch.remove(it.download.id)
            },
            {
                downloadViewModel.fetch.K(it.download.id)
            },
        )

    override fun initViews(bundle: Bundle?) {
        setupViews()
        observeDownloads()
    }

    /**
     * This only ever shows the non-retriable empty message. A non-empty result leaves the current
     * view as it is.
     */
    private fun observeEmptyState() {
        downloadViewModel.fetch.F(
            object : n_2<List<b>> {
                override fun a(result: List<b>) {
                    if (result.isEmpty()) {
                        loadingViewFor().showError(
                            message = getString(R.string.download_empty_state),
                            retriable = false,
                        )
                    }
                }
            },
        )
    }

    private fun setupViews() {
        findViewById<AppCompatImageView>(ViewIds.iv_back).setOnClickListener {
            finish()
        }

        findViewById<RecyclerView>(ViewIds.rv_download).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.rv_download).adapter = adapter
        (findViewById<RecyclerView>(ViewIds.rv_download).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
    }

    /**
     * Only c passes real numbers. Every other callback passes -1 and 0 as the two values.
     */
    private val downloadListener =
        object : a {
            override fun h(download: b) {
                adapter.addDownload(download)
                adapter.notifyDataSetChanged()
            }

            override fun x(download: b) {
                adapter.updateDownload(download, -1L, 0L)
            }

            override fun n(download: b) {
                adapter.updateDownload(download, -1L, 0L)
            }

            override fun o(download: b) {
                adapter.updateDownload(download, -1L, 0L)
            }

            override fun s(download: b) {
                adapter.updateDownload(download, -1L, 0L)
            }

            override fun y(download: b, waiting: Boolean) {
                adapter.updateDownload(download, -1L, 0L)
            }

            override fun b(download: b, error: d_2, throwable: Throwable?) {
                adapter.updateDownload(download, -1L, 0L)
            }

            override fun q(download: b) {
                adapter.updateDownload(download, -1L, 0L)
                // Checks the list again so the empty message can appear once no entries remain.
                observeEmptyState()
            }

            override fun c(download: b, value: Long, value2: Long) {
                adapter.updateDownload(download, value, value2)
            }

            override fun u(download: b) {
                adapter.updateDownload(download, -1L, 0L)
            }
        }

    /**
     * observeEmptyState runs on every result, and G registers the listener on the object F
     * returns.
     */
    private fun observeDownloads() {
        downloadViewModel.fetch
            .F(
                object : n_2<List<b>> {
                    override fun a(result: List<b>) {
                        observeEmptyState()
                        if (accountViewModel.isSubscribed()) {
                            adapter.addDownloads(result.sortedWith(NewestFirstComparator()))
                        } else {
                            // Eight entries sorted by descending k1() keep the five largest here.
                            adapter.addDownloads(result.sortedWith(NewestFirstLimitedComparator()).take(5))
                        }
                    }
                },
            ).G(downloadListener)
    }

    override fun onDestroy() {
        // The download manager is shared, so the listener goes with this screen (before
        // super.onDestroy clears the view models).
        downloadViewModel.fetch.removeListener(downloadListener)
        super.onDestroy()
    }
}
