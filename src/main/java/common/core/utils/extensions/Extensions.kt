package common.core.utils.extensions

import android.widget.EditText
import app.media.afterTextChanged

/** app.media's afterTextChanged under the name this package's callers use. */
fun EditText.addAfterTextChangedListener(listener: (text: String) -> Unit) = afterTextChanged(listener)
