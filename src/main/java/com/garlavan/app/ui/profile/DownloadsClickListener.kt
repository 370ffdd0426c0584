/*
 * Singleton click handler that ignores its view and starts DownloadActivity.
 */
package com.garlavan.app.ui.profile

import android.view.View
import com.garlavan.app.ui.download.DownloadActivity

object DownloadsClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        DownloadActivity.start()
    }
}
