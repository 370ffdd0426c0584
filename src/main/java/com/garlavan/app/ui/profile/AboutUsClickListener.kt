/*
 * Singleton click handler that opens the about-us web page through openUrl.
 */
package com.garlavan.app.ui.profile

import android.view.View
import app.media.openUrl

object AboutUsClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        openUrl("https://app.example/page/about_us")
    }
}
