/*
 * Gives empty bodies for three FetchListener callbacks, so a subclass overrides only the ones it
 * needs.
 */
package fetch.api

import fetch.core.DownloadBlock

abstract class FetchListenerAdapter : FetchListener {

    /**
     * The bodies are empty, so these events are ignored unless overridden.
     */
    override fun onStarted(
        download: Download,
        downloadBlocks: List<DownloadBlock>,
        totalBlocks: Int
    ) {

    }

    override fun onDownloadBlockUpdated(
        download: Download,
        downloadBlock: DownloadBlock,
        totalBlocks: Int
    ) {

    }

    override fun onCompleted(download: Download) {

    }

}
