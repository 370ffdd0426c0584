/*
 * Handles HTTP errors from login by status code: a 400 response opens VerifyCodeActivity for the
 * entered username, and any other status shows a fixed toast.
 */
package com.garlavan.app.ui.auth

import com.blankj.utilcode.util.ToastUtils
import com.garlavan.app.ui.auth.verifyCode.VerifyCodeActivity
import retrofit2.HttpException

class VerifyCodeRedirect(private val username: String) : (HttpException) -> Unit {

    override fun invoke(httpEx: HttpException) {
        when (httpEx.code()) {
            // Only status 400 redirects; every other code stays on the current screen.
            400 -> {
                VerifyCodeActivity.start(username, true)
            }
            else -> ToastUtils.showShort("\u0646\u0627\u0645 \u06a9\u0627\u0631\u0628\u0631\u06cc \u06cc\u0627 \u0631\u0645\u0632 \u0639\u0628\u0648\u0631 \u0627\u0634\u062a\u0628\u0627\u0647 \u0627\u0633\u062a.")
        }
    }
}
