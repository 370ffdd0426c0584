/*
 * Singleton click handler that starts LanguageActivity and passes false to its start.
 */
package com.garlavan.app.ui.profile

import android.view.View
import com.garlavan.app.ui.language.LanguageActivity

object LanguageClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        LanguageActivity.start(false)
    }
}
