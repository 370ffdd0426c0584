// utilcodex members under the obfuscated names the app's calls use.
package app.compat.utilcode

import android.app.Activity
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils

object o {
    fun o(text: CharSequence?) = ToastUtils.showShort(text)
    fun n(res: Int) = ToastUtils.showShort(res)
    fun a(res: Int) = ToastUtils.showShort(res)
}

object a {
    fun l(activity: Class<out Activity>) = ActivityUtils.startActivity(activity)
    fun c(activity: Class<out Activity>) = ActivityUtils.startActivity(activity)
}

object i_2 {
    fun b() = NetworkUtils.isConnected()
}

object c {
    fun a(colorRes: Int) = ColorUtils.getColor(colorRes)
}

object h_2 {
    fun k(vararg contents: Any?) = LogUtils.d(*contents)
}

object l_2 {
    fun b(activity: Activity) = ScreenUtils.setFullScreen(activity)
    fun c(activity: Activity) = ScreenUtils.setNonFullScreen(activity)
}

object f_2 {
    fun a(view: View) = KeyboardUtils.hideSoftInput(view)
}

object m_2 {
    fun a(res: Int): String = StringUtils.getString(res)
    fun b(res: Int, vararg args: Any?): String = StringUtils.getString(res, *args)
}
