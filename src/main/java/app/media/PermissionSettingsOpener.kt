package app.media

import android.app.Activity
import com.blankj.utilcode.util.PermissionUtils
import app.compat.utilcode.l_2

/**
 * Receives the permission activity as it is created and passes it to l_2.b.
 */
object PermissionSettingsOpener : PermissionUtils.ThemeCallback {
    override fun onActivityCreate(activity: Activity) {
        l_2.b(activity)
    }
}
