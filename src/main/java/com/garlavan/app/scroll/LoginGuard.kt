package com.garlavan.app.scroll

import com.blankj.utilcode.util.ActivityUtils
import com.garlavan.app.ui.auth.LoginActivity

object LoginGuard {
    /** Runs action for a logged-in user; a guest is sent to log in instead. */
    fun requireLogin(isLoggedIn: Boolean, action: () -> Unit) {
        if (isLoggedIn) action() else ActivityUtils.startActivity(LoginActivity::class.java)
    }
}
