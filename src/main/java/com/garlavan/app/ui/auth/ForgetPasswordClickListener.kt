/*
 * Shared click handler that opens the password-reset screen through ForgetPasswordActivity.start,
 * whatever view was clicked.
 */
package com.garlavan.app.ui.auth

import android.view.View
import com.garlavan.app.ui.auth.forgetPassword.ForgetPasswordActivity

internal object ForgetPasswordClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        ForgetPasswordActivity.start()
    }
}
