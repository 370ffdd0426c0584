/*
 * Shows the downloads tracked by the shared Fetch instance that downloadViewModel holds. initViews
 * attaches the adapter, then observeDownloads loads the current downloads once and registers
 * downloadListener. From then on, that listener pushes each Fetch event for a download into the
 * adapter, and onDestroy unregisters it. Row actions in the adapter call back into Fetch by
 * download id, or into the player by media id. observeEmptyState queries Fetch again after the
 * first load and after each removal, and shows the empty message when nothing is left.
 */
package com.garlavan.app.ui.download

import android.os.Bundle
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.media.session.MediaSessionManager.PlayType
import com.garlavan.app.R
import com.garlavan.app.ViewIds
import com.garlavan.app.adapter.DownloadAdapter
import com.garlavan.app.base.BaseActivity
import com.garlavan.app.ui.player.PlayerActivity
import com.blankj.utilcode.util.ActivityUtils
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Error
import com.tonyodev.fetch2.FetchListener
import com.tonyodev.fetch2core.Func

/**
 * Lists downloads. Users without a subscription see only the five entries with the largest created time.
 */
class DownloadActivity : BaseActivity(R.layout.activity_download) {
    companion object {
        /**
         * Starts the screen with no extras, so it needs no caller state.
         */
        fun start() {
            ActivityUtils.startActivity(DownloadActivity::class.java)
        }
    }

    /**
     * The five lambdas handle play, pause, resume, delete and retry, in that order. They read
     * downloadViewModel only when a row action fires, not when the adapter is built.
     */
    private val adapter =
        DownloadAdapter(
            {
                // The media id is passed as a string, and PlayType.DOWNLOAD selects the downloaded
                // copy.
                PlayerActivity.launch(
                    this@DownloadActivity,
                    media = it.media.id.toString(),
                    playTypeEnum = PlayType.DOWNLOAD,
                )
            },
            {
                downloadViewModel.fetch.pause(it.download.id)
            },
            {
                downloadViewModel.fetch.resume(it.download.id)
            },
            {
                // Fetch's remove drops the record without the file, so the file on disk is deleted
                // first here. The removal then reaches onRemoved, which updates the row and
                // rechecks the empty state.
                com.blankj.utilcode.util.FileUtils.delete(it.download.file)
                downloadViewModel.fetch.remove(it.download.id)
            },
            {
                downloadViewModel.fetch.retry(it.download.id)
            },
        )

    /**
     * setupViews attaches the adapter before any download data is requested.
     */
    override fun initViews(bundle: Bundle?) {
        setupViews()
        observeDownloads()
    }

    private fun observeEmptyState() {
        // The query is asynchronous. Only a result of zero downloads shows the error view, and any
        // other result leaves the screen unchanged.
        downloadViewModel.fetch.getDownloads(
            object : Func<List<Download>> {
                override fun call(result: List<Download>) {
                    if (result.isEmpty()) {
                        customLoading().showError(
                            desc = getString(R.string.download_empty_state),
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

        // The view is looked up three times. Each lookup returns the same RecyclerView.
        findViewById<RecyclerView>(ViewIds.rv_download).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.rv_download).adapter = adapter
        (findViewById<RecyclerView>(ViewIds.rv_download).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
    }

    /**
     * Only onProgress passes real numbers. Every other callback passes -1 and 0 as the two values.
     */
    private val downloadListener =
        object : FetchListener {
            // A new download is appended, and the whole list is redrawn because its position is
            // not tracked here.
            override fun onAdded(download: Download) {
                adapter.addDownload(download)
                adapter.notifyDataSetChanged()
            }

            override fun onCompleted(download: Download) {
                adapter.updateDownload(download, -1L, 0L)
            }

            override fun onPaused(download: Download) {
                adapter.updateDownload(download, -1L, 0L)
            }

            override fun onResumed(download: Download) {
                adapter.updateDownload(download, -1L, 0L)
            }

            override fun onWaitingNetwork(download: Download) {
                adapter.updateDownload(download, -1L, 0L)
            }

            override fun onQueued(download: Download, waitingOnNetwork: Boolean) {
                adapter.updateDownload(download, -1L, 0L)
            }

            override fun onError(download: Download, error: Error, throwable: Throwable?) {
                adapter.updateDownload(download, -1L, 0L)
            }

            override fun onRemoved(download: Download) {
                adapter.updateDownload(download, -1L, 0L)
                // Rechecks emptiness, so deleting the last row shows the empty message.
                observeEmptyState()
            }

            override fun onProgress(download: Download, etaInMilliSeconds: Long, downloadedBytesPerSecond: Long) {
                // The ETA and speed go straight to the row for display.
                adapter.updateDownload(download, etaInMilliSeconds, downloadedBytesPerSecond)
            }

            override fun onDeleted(download: Download) {
                adapter.updateDownload(download, -1L, 0L)
            }
        }

    /**
     * observeEmptyState runs on every result, and addListener registers the listener on the
     * object getDownloads returns.
     */
    private fun observeDownloads() {
        // getDownloads returns the Fetch instance, so addListener can be chained after it.
        downloadViewModel.fetch
            .getDownloads(
                object : Func<List<Download>> {
                    override fun call(result: List<Download>) {
                        observeEmptyState()
                        // Subscribers see every download, newest first.
                        if (accountViewModel.isSubscribed()) {
                            adapter.addDownloads(result.sortedWith(NewestFirstComparator()))
                        } else {
                            // Eight entries sorted by descending created time keep the five largest here.
                            adapter.addDownloads(result.sortedWith(NewestFirstLimitedComparator()).take(5))
                        }
                    }
                },
            ).addListener(downloadListener)
    }

    override fun onDestroy() {
        // The download manager is shared, so the listener goes with this screen (before
        // super.onDestroy clears the view models).
        downloadViewModel.fetch.removeListener(downloadListener)
        super.onDestroy()
    }
}
