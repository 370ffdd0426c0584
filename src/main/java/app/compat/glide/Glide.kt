// Glide members under the obfuscated names the app's calls use.
package app.compat.glide

import android.widget.ImageView
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestListener

fun <T> RequestBuilder<T>.R0(listener: RequestListener<T>?): RequestBuilder<T> = listener(listener)

fun <T> RequestBuilder<T>.A0(view: ImageView) = into(view)
