/*
 * Shared click handler that opens RegisterActivity through ActivityUtils, whatever view was
 * clicked.
 */
package com.garlavan.app.ui.auth

import android.view.View
import com.blankj.utilcode.util.ActivityUtils

internal object RegisterNavigationListener : View.OnClickListener {
    override fun onClick(view: View) {
        ActivityUtils.startActivity(RegisterActivity::class.java)
    }
}
