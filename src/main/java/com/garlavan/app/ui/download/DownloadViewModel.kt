/*
 * Holds the Fetch instance resolved through Kodein and decides, per media item, whether to enqueue
 * a download or open the ads screen. requestDownload reacts to one emission of the user state. It
 * first checks access to the media, then the subscription. Users without a subscription are
 * limited by how many downloads Fetch already holds. Enqueuing goes through downloadMedia, with
 * toast callbacks for the start and for errors.
 */
package com.garlavan.app.ui.download

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.media.downloadMedia
import com.garlavan.app.R
import com.garlavan.app.base.BaseViewModel
import com.garlavan.app.scroll.extensions.observeOnce
import com.garlavan.app.ui.ads.AdsActivity
import com.garlavan.dependency.data.model.MediaModel
import com.blankj.utilcode.util.ToastUtils
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Error
import com.tonyodev.fetch2.Fetch
import com.tonyodev.fetch2.Request
import com.tonyodev.fetch2core.Func
import org.kodein.di.Instance
import org.kodein.di.TT
import org.kodein.di.TypeReference

/**
 * The cast throws unless the context is an instance of AppCompatActivity.
 */
class DownloadViewModel(context: Context) : BaseViewModel(context as AppCompatActivity) {
    /**
     * Builds every requested ViewModel class as a DownloadViewModel from the stored context.
     */
    class ViewModelFactory(private val context: Context) : ViewModelProvider.NewInstanceFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = DownloadViewModel(context) as T
    }

    object ShowErrorToast : (Error) -> Unit {
        /**
         * Shows the throwable's message from the Fetch error as a short toast.
         */
        override fun invoke(it: Error) =
            ToastUtils
                .showShort(it.throwable!!.message)
    }

    object ShowDownloadingToast : (Request) -> Unit {
        /**
         * Ignores the request and shows the fixed downloading text.
         */
        override fun invoke(it: Request) = ToastUtils.showShort(R.string.downloading)
    }

    /**
     * FetchTypeToken keeps the generic type Fetch available when the dependency is resolved.
     */
    val fetch: Fetch by Instance(TT(FetchTypeToken()), null)

    private fun enqueueMedia(media: MediaModel) {
        // Every enqueue path in this class passes through here with the same two toast callbacks.
        media.downloadMedia(fetch, ShowDownloadingToast, ShowErrorToast)
    }

    fun requestDownload(media: MediaModel) {
        // observeOnce makes one user-state value decide, so later state changes do not enqueue
        // again.
        userState().observeOnce {
            if (media.hasAccess) {
                if (userManager().isSubscribed()) {
                    enqueueMedia(media)
                } else {
                    // Without a subscription only a few downloads are allowed before ads are shown.
                    fetch.getDownloads(
                        object : Func<List<Download>> {
                            override fun call(result: List<Download>) {
                                // The count covers every download Fetch returns. With 4 the media
                                // is enqueued, making 5, and with 5 the ads screen opens.
                                when (result.size < 5) {
                                    true -> enqueueMedia(media)
                                    else -> AdsActivity.launcher.start(hostActivity())
                                }
                            }
                        },
                    )
                }
            } else {
                // Media without access always opens the ads screen, whatever the subscription.
                AdsActivity.launcher.start(hostActivity())
            }
        }
    }

    class FetchTypeToken : TypeReference<Fetch>()
}
