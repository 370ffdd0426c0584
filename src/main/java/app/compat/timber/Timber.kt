// Timber members under the obfuscated names the app's calls use.
package app.compat.timber

object Timber {
    fun a(message: String, vararg args: Any?) = timber.log.Timber.d(message, *args)
}
