// OkHttp members under the obfuscated names the app's calls use.
package app.compat.okhttp

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull

fun MediaType.Companion.b(mediaType: String) = mediaType.toMediaTypeOrNull()
