// Kodein members under the obfuscated names the app's calls use.
package app.compat.kodein

import org.kodein.di.Copy
import org.kodein.di.Instance
import org.kodein.di.KodeinAware
import org.kodein.di.TT
import org.kodein.di.TypeReference
import org.kodein.di.TypeToken

object h_2 {
    val a: Copy = Copy.None
}

object h0 {
    fun <T> b(reference: TypeReference<T>) = TT(reference)
}

object o {
    fun <T : Any> a(aware: KodeinAware, type: TypeToken<out T>, tag: Any?) = aware.Instance(type, tag)
}
