package com.garlavan.app.scroll

import app.media.showPermissionRationale
import app.media.showStoragePermissionRationale
import com.blankj.utilcode.util.PermissionUtils

/** app.media's storage permission dialogs under the names the profile screen uses. */
object PermissionDialogs {
    fun showDeniedForeverDialog() = showStoragePermissionRationale()

    fun showRationale(shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest) = showPermissionRationale(shouldRequest)
}
