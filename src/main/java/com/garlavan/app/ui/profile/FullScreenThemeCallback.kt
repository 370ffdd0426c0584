package com.garlavan.app.ui.profile

import android.app.Activity
import com.blankj.utilcode.util.PermissionUtils
import app.compat.utilcode.l_2

/**
 * PermissionUtils calls this when its request activity is created. That activity, possibly null,
 * is passed to l_2.b.
 */
object SettingsOpener : PermissionUtils.ThemeCallback {
    override fun onActivityCreate(activity: Activity) {
        l_2.b(activity)
    }
}
