/*
 * Singleton click handler that opens ProfileUpdateActivity, the same screen AvatarClickListener
 * opens.
 */
package com.garlavan.app.ui.profile

import android.view.View

object EditProfileClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        ProfileUpdateActivity.start()
    }
}
