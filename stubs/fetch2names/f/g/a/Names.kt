// Stand-in for the Fetch2 download library (stubs/fetch2) under the obfuscated names the downloads screens use.
package f.g.a

import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Error
import com.tonyodev.fetch2.Fetch
import com.tonyodev.fetch2.FetchListener
import com.tonyodev.fetch2.Request
import com.tonyodev.fetch2.Status
import com.tonyodev.fetch2core.Func

typealias b = Download
typealias d_2 = Error
typealias e_2 = Fetch
typealias r = Request
typealias t = Status

fun Download.A(): Status = status
fun Download.q(): Map<String, String> = headers
fun Download.k0(): Int = progress
fun Download.k1(): Long = created

fun Fetch.E(id: Int): Fetch = pause(id)
fun Fetch.H(id: Int): Fetch = resume(id)
fun Fetch.K(id: Int): Fetch = retry(id)
fun Fetch.F(func: Func<List<Download>>): Fetch = getDownloads(func)
fun Fetch.G(listener: FetchListener): Fetch = addListener(listener)

/** FetchListener: h onAdded, y onQueued, s onWaitingNetwork, x onCompleted, b onError, c onProgress, n onPaused,
 * o onResumed, q onRemoved, u onDeleted. */
interface a : FetchListener {
    fun h(download: Download)
    fun y(download: Download, waitingOnNetwork: Boolean)
    fun s(download: Download)
    fun x(download: Download)
    fun b(download: Download, error: Error, throwable: Throwable?)
    fun c(download: Download, etaInMilliSeconds: Long, downloadedBytesPerSecond: Long)
    fun n(download: Download)
    fun o(download: Download)
    fun q(download: Download)
    fun u(download: Download)
    override fun onAdded(download: Download) = h(download)
    override fun onQueued(download: Download, waitingOnNetwork: Boolean) = y(download, waitingOnNetwork)
    override fun onWaitingNetwork(download: Download) = s(download)
    override fun onCompleted(download: Download) = x(download)
    override fun onError(download: Download, error: Error, throwable: Throwable?) = b(download, error, throwable)
    override fun onProgress(download: Download, etaInMilliSeconds: Long, downloadedBytesPerSecond: Long) =
        c(download, etaInMilliSeconds, downloadedBytesPerSecond)
    override fun onPaused(download: Download) = n(download)
    override fun onResumed(download: Download) = o(download)
    override fun onRemoved(download: Download) = q(download)
    override fun onDeleted(download: Download) = u(download)
}
