// Stand-in for Poolakey (Cafe Bazaar billing) under the name the app calls: a = PurchaseRequest.
package i.a.a.m

class a(val productId: String, val requestCode: Int, val payload: String?)
