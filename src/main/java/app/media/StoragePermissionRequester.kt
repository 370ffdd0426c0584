/*
 * The rationale hook for the storage permission request, which hands the library's retry callback
 * to the yes/no dialog.
 */
package app.media

import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.UtilsTransActivity

object StoragePermissionRequester : PermissionUtils.OnRationaleListener {
    override fun rationale(activity: UtilsTransActivity, shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest) {
        showPermissionRationale(shouldRequest)
    }
}
