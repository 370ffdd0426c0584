/*
 * Click handler that opens the fixed rules page address through openUrl.
 */
package com.garlavan.app.ui.auth

import android.view.View
import app.media.openUrl

internal object RulesClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        openUrl("https://audiobooks.example/page/rules")
    }
}
