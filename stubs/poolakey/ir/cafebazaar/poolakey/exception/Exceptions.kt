// Stand-in for Poolakey (Cafe Bazaar billing): its failures.
package ir.cafebazaar.poolakey.exception

class BazaarNotFoundException : IllegalStateException("Bazaar is not installed")

class DisconnectException : IllegalStateException("We can't communicate with Bazaar: Service is disconnected")
