/*
 * Used by sendOtp as its success action, passing each JsonElement unchanged to onSuccess.
 */
package com.garlavan.app.ui.auth

import com.google.gson.JsonElement

class OtpSuccessForwarder(private val onSuccess: (JsonElement) -> Unit) :
    (JsonElement) -> Unit {

    override fun invoke(it: JsonElement) {
        onSuccess(it)
    }
}
