package com.garlavan.app.ui.profile

import com.blankj.utilcode.util.PermissionUtils
import com.garlavan.app.scroll.PermissionDialogs
import com.blankj.utilcode.util.UtilsTransActivity

/**
 * The app's rationale dialog receives shouldRequest, so the dialog decides whether the request
 * goes ahead.
 */
object RationaleHandler : PermissionUtils.OnRationaleListener {
    override fun rationale(activity: UtilsTransActivity, shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest) {
        PermissionDialogs.showRationale(shouldRequest)
    }
}
