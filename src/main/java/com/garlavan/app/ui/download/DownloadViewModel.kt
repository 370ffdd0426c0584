package com.garlavan.app.ui.download

import android.content.Context
import androidx.appcompat.app.AppCompatActivity as c
import androidx.lifecycle.ViewModel as a0
import app.compat.lifecycle.c0
import app.media.download.util.downloadMedia
import com.garlavan.app.R
import com.garlavan.app.base.BaseViewModel
import com.garlavan.app.scroll.extension.observeOnce
import com.garlavan.app.ui.ads.AdsActivity
import com.garlavan.dependency.data.model.MediaModel
import f.g.a.b
import f.g.a.d_2
import f.g.a.e_2
import f.g.a.r
import f.g.b.n_2
import org.kodein.di.TypeReference as d0
import app.compat.kodein.h0
import app.compat.kodein.o
import f.g.a.F

/**
 * The cast throws unless the context is an instance of c.
 */
class DownloadViewModel(context: Context) : BaseViewModel(context as c) {
    /**
     * The factory ignores modelClass and always returns a DownloadViewModel.
     */
    class ViewModelFactory(private val context: Context) : c0.d_2() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : a0> a(modelClass: Class<T>): T = DownloadViewModel(context) as T
    }

    object ShowErrorToast : (d_2) -> Unit {
        override fun invoke(it: d_2) =
            app.compat.utilcode
                .o
                .o(it.throwable!!.message)
    }

    object ShowDownloadingToast : (r) -> Unit {
        override fun invoke(it: r) = app.compat.utilcode.o.n(R.string.downloading)
    }

    /**
     * FetchTypeToken keeps the generic type e_2 available when the dependency is resolved.
     */
    val fetch: e_2 by o.a(this, h0.b(FetchTypeToken()), null)

    private fun enqueueMedia(media: MediaModel) {
        media.downloadMedia(fetch, ShowDownloadingToast, ShowErrorToast)
    }

    fun requestDownload(media: MediaModel) {
        // Runs once for the next user state. Without access the ads screen opens. Subscribers
        // enqueue directly.
        userState().observeOnce {
            if (media.hasAccess) {
                if (userManager().isSubscribed()) {
                    enqueueMedia(media)
                } else {
                    // Without a subscription only a few downloads are allowed before ads are shown.
                    fetch.F(
                        object : n_2<List<b>> {
                            override fun a(result: List<b>) {
                                // Counts every entry in the list. With four entries the media is
                                // enqueued; with five, ads are shown.
                                when (result.size < 5) {
                                    true -> enqueueMedia(media)
                                    else -> AdsActivity.launcher.start(hostActivity())
                                }
                            }
                        },
                    )
                }
            } else {
                AdsActivity.launcher.start(hostActivity())
            }
        }
    }

    class FetchTypeToken : d0<e_2>()
}
