// ViewPump members under the obfuscated names the app's calls use.
package app.compat.viewpump

import android.content.Context
import io.github.inflationx.viewpump.ViewPumpContextWrapper

object g_2 {
    object c {
        fun a(base: Context) = ViewPumpContextWrapper.wrap(base)
    }
}
