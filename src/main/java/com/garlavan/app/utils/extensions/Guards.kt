package com.garlavan.app.utils.extensions

import com.garlavan.app.scroll.LoginGuard

/** Runs the action when this guard (the user is logged in) allows it, else opens the login screen. */
fun Boolean.runGuarded(action: () -> Unit) = LoginGuard.requireLogin(this, action)
