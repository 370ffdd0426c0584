// Stand-in for the Fetch2 download library (stubs/fetch2): fetch2core's Func under the obfuscated names the app uses.
package f.g.b

import com.tonyodev.fetch2core.Func

interface n_2<R> : Func<R> {
    fun a(result: R)
    override fun call(result: R) = a(result)
}
