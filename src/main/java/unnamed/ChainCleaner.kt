package unnamed

import java.security.cert.X509Certificate

/** Turns a peer's certificate chain into one that ends at a trusted certificate. */
abstract class ChainCleaner {
    /** Returns the cleaned chain, or fails when no trusted certificate signs it. */
    abstract fun clean(chain: List<X509Certificate>, hostname: String): List<X509Certificate>?
}
