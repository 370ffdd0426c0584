package app.media

import android.app.Activity
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ScreenUtils

/**
 * Receives the permission activity as it is created and makes it full screen.
 */
object PermissionSettingsOpener : PermissionUtils.ThemeCallback {
    override fun onActivityCreate(activity: Activity) {
        ScreenUtils.setFullScreen(activity)
    }
}
