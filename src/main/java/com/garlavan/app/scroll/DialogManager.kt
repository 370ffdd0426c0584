package com.garlavan.app.scroll

import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.util.ActivityUtils
import com.garlavan.app.R

/** Dialogs on the top activity. */
object DialogManager {
    /** A message that cannot be dismissed. */
    fun showMessageDialog(message: String) {
        AlertDialog.Builder(ActivityUtils.getTopActivity())
            .setMessage(message)
            .setCancelable(false)
            .show()
    }

    /** A message whose yes button runs onConfirm. */
    fun showConfirmDialog(onConfirm: () -> Unit, message: String) {
        AlertDialog.Builder(ActivityUtils.getTopActivity())
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.yes) { _, _ -> onConfirm() }
            .show()
    }
}
