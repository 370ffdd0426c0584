// Stand-in for Poolakey (Cafe Bazaar billing) under the names the app calls (e_2 = Payment, b = Connection): no
// Bazaar here, so nothing is purchased; only a test may set `purchase`.
package i.a.a

import android.app.Activity
import android.content.Context
import android.content.Intent
import i.a.a.j.a as PaymentConfiguration
import i.a.a.m.a as PurchaseRequest
import ir.cafebazaar.poolakey.exception.BazaarNotFoundException
import ir.cafebazaar.poolakey.exception.DisconnectException

class e_2(context: Context, config: PaymentConfiguration) {
    private var connected = false
    private var requestCode: Int? = null

    /** connect: connectionSucceed / connectionFailed (c) / disconnected. */
    fun a(callback: ConnectionCallback.() -> Unit): b {
        val cb = ConnectionCallback().apply(callback)
        connected = purchase != null
        if (connected) cb.succeed() else cb.failed(BazaarNotFoundException())
        return object : b {
            override fun a() { connected = false }
        }
    }

    /** purchaseProduct: failedToBeginFlow (a). */
    fun d(activity: Activity, request: PurchaseRequest, callback: PurchaseIntentCallback.() -> Unit) {
        val cb = PurchaseIntentCallback().apply(callback)
        if (connected) requestCode = request.requestCode else cb.failed(DisconnectException())
    }

    /** onActivityResult: purchaseSucceed (f), purchaseCanceled (d), purchaseFailed (e). */
    fun c(requestCode: Int, resultCode: Int, data: Intent?, callback: PurchaseCallback.() -> Unit) {
        if (requestCode != this.requestCode) return
        val cb = PurchaseCallback().apply(callback)
        purchase?.let { cb.succeed(it) } ?: cb.canceled()
    }

    /** consumeProduct: consumeSucceed (b), consumeFailed (a). */
    fun b(purchaseToken: String, callback: ConsumeCallback.() -> Unit) {
        val cb = ConsumeCallback().apply(callback)
        if (connected && purchase?.b() == purchaseToken) cb.succeed() else cb.failed(DisconnectException())
    }

    companion object {
        /** What Bazaar answers a purchase with; null (not purchased) unless a test sets it. */
        @JvmStatic
        var purchase: PurchaseInfo? = null
    }
}

/** Connection: a = disconnect. */
interface b {
    fun a()
}

/** PurchaseInfo: b = purchaseToken, a = productId. */
class PurchaseInfo(private val purchaseToken: String, private val productId: String) {
    fun b() = purchaseToken
    fun a() = productId
}

class ConnectionCallback {
    internal var failed: (Throwable) -> Unit = {}
    internal var succeed: () -> Unit = {}
    fun c(block: (Throwable) -> Unit) { failed = block }
}

class PurchaseIntentCallback {
    internal var failed: (Throwable) -> Unit = {}
    fun a(block: (Throwable) -> Unit) { failed = block }
}

class PurchaseCallback {
    internal var succeed: (PurchaseInfo) -> Unit = {}
    internal var canceled: () -> Unit = {}
    internal var failed: (Throwable) -> Unit = {}
    fun f(block: (PurchaseInfo) -> Unit) { succeed = block }
    fun d(block: () -> Unit) { canceled = block }
    fun e(block: (Throwable) -> Unit) { failed = block }
}

class ConsumeCallback {
    internal var succeed: () -> Unit = {}
    internal var failed: (Throwable) -> Unit = {}
    fun b(block: () -> Unit) { succeed = block }
    fun a(block: (Throwable) -> Unit) { failed = block }
}
