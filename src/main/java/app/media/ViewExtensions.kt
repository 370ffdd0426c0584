/*
 * Small view helpers: a text listener that reports the whole current text as a String on every
 * edit, and an image tint chosen by a flag.
 */
package app.media

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import app.ColorResources
import com.blankj.utilcode.util.ColorUtils

fun EditText.addAfterTextChangedListener(afterTextChanged: (text: String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {
            //Do nothing
        }

        override fun beforeTextChanged(
            text: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {
            //Do nothing
        }

        override fun onTextChanged(
            text: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {
            // Despite its name, the callback runs from onTextChanged on each change and receives
            // the full text; a null text arrives as the string null.
            afterTextChanged.invoke(text.toString())
        }
    })
}

/**
 * True tints with watermelon, false with brownish grey, both read with ColorUtils.getColor.
 */
fun ImageView.setAccentColorFilter(accent: Boolean) {
    setColorFilter(ColorUtils.getColor(if (accent) ColorResources.watermelon else ColorResources.brownish_grey))
}
