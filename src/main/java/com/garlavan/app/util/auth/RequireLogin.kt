package com.garlavan.app.util.auth

import androidx.lifecycle.LiveData
import com.garlavan.app.scroll.extensions.observeOnce

/** Runs action once the user session (BaseViewModel.currentUser) says the user is logged in. */
fun LiveData<Boolean>.requireLogin(action: () -> Unit) = observeOnce { action() }
