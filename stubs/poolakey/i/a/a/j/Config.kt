// Stand-in for Poolakey (Cafe Bazaar billing) under the names the app calls: a = PaymentConfiguration, b = SecurityCheck (b.a = Enable).
package i.a.a.j

class a(val localSecurityCheck: b)

sealed class b {
    class a(val rsaPublicKey: String) : b()
}
