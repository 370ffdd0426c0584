/*
 * Stateless singleton click handler that ignores the clicked view and starts
 * ChangePasswordActivity.
 */
package com.garlavan.app.ui.profile

import android.view.View
import com.garlavan.app.ui.auth.changePassword.ChangePasswordActivity

object ChangePasswordClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        ChangePasswordActivity.start()
    }
}
