package com.garlavan.app.ui.profile

import android.app.Activity
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ScreenUtils

/**
 * PermissionUtils calls this when its request activity is created. That activity, possibly null,
 * is made full screen.
 */
object FullScreenThemeCallback : PermissionUtils.ThemeCallback {
    override fun onActivityCreate(activity: Activity) {
        ScreenUtils.setFullScreen(activity)
    }
}
