/*
 * Gives PermissionUtils a rationale prompt before it requests permissions, passing shouldRequest
 * on so the prompt can decide whether to ask again.
 */
package com.garlavan.app.ui.profile

import com.blankj.utilcode.util.PermissionUtils
import app.media.showPermissionRationale
import com.blankj.utilcode.util.UtilsTransActivity

object RationaleHandler : PermissionUtils.OnRationaleListener {
    override fun rationale(activity: UtilsTransActivity, shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest) {
        showPermissionRationale(shouldRequest)
    }
}
