// Coil 1.x ImageRequest.Builder members under the obfuscated names the app's calls use.
package app.compat.coil

import coil.request.ImageRequest

fun ImageRequest.Builder.a(enable: Boolean) = allowHardware(enable)

fun ImageRequest.Builder.d(enable: Boolean) = crossfade(enable)

fun ImageRequest.Builder.e(data: Any?) = data(data)

fun ImageRequest.Builder.g(drawableResId: Int) = error(drawableResId)

fun ImageRequest.Builder.h(drawableResId: Int) = placeholder(drawableResId)
