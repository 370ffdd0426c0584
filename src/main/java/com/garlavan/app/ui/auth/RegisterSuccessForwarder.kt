package com.garlavan.app.ui.auth

import com.google.gson.JsonElement as l_2

/**
 * Passes the response to onSuccess unchanged.
 */
class LoginSuccessForwarder(private val onSuccess: (l_2) -> Unit) : (l_2) -> Unit {

    override fun invoke(it: l_2) {
        onSuccess(it)
    }
}
