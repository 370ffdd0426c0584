/*
 * Stateless click handler that ignores its view and opens ProfileUpdateActivity.
 */
package com.garlavan.app.ui.profile

import android.view.View

object AvatarClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        ProfileUpdateActivity.start()
    }
}
