/*
 * Stateless action that opens the profile screen when invoked.
 */
package com.garlavan.app.ui.home

import com.garlavan.app.ui.profile.ProfileActivity

internal object OpenProfileAction : () -> Unit {

    override fun invoke() {
        ProfileActivity.start()
    }
}
