/*
 * Exposes one shared nullable Typeface through the companion's getTypeface accessor.
 */
package com.garlavan.app.ui.custom.persiandatepicker

import android.graphics.Typeface

class PersianTypefaceHolder {
    companion object {
        private var typeface: Typeface? = null
        fun getTypeface() = typeface
    }
}
