package app.media

import com.blankj.utilcode.util.PermissionUtils

/**
 * Shows the yes/no dialog before storage permission is requested again.
 */
object StoragePermissionRequester : PermissionUtils.OnRationaleListener {
    override fun rationale(shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest) {
        showPermissionRationale(shouldRequest)
    }
}
