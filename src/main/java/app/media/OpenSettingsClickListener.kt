/*
 * A dialog button handler that opens this app's system details settings, whichever button triggers
 * it.
 */
package app.media

import android.content.DialogInterface
import com.blankj.utilcode.util.PermissionUtils

object OpenSettingsClickListener : DialogInterface.OnClickListener {
    override fun onClick(
        dialog: DialogInterface?,
        which: Int
    ) {
        PermissionUtils.launchAppDetailsSettings()
    }
}
