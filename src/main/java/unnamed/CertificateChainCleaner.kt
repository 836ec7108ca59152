package unnamed

import java.security.GeneralSecurityException
import java.security.cert.X509Certificate
import java.util.ArrayDeque
import java.util.Deque
import okhttp3.internal.tls.TrustRootIndex

/**
 * Cleans a certificate chain so that it ends at a trusted certificate.
 */
class CertificateChainCleaner(@JvmField val rootStore: TrustRootIndex) :
    ChainCleaner() {
    override fun clean(chain: List<X509Certificate>, hostname: String): List<X509Certificate>? {
        // The first certificate is the leaf and always starts the cleaned chain; an empty chain
        // makes removeFirst throw NoSuchElementException.
        val queue: Deque<X509Certificate> = ArrayDeque(chain)
        val cleanedChain: MutableList<X509Certificate> = ArrayList()
        cleanedChain.add(queue.removeFirst())
        var foundTrustedCertificate = false

        // At most 9 rounds; a chain still unresolved after that is rejected as too long.
        chainCleaning@ for (c in 0 until 9) {
            val toVerify = cleanedChain[cleanedChain.size - 1]

            val trustedCert = rootStore.findByIssuerAndSignature(toVerify)
            if (trustedCert != null) {
                // A lone leaf that is itself the trusted certificate is not added twice.
                if (cleanedChain.size > 1 || toVerify != trustedCert) {
                    cleanedChain.add(trustedCert) // Found a trusted certificate.
                }
                // Depth here is the number of certificates below the trusted one. A self-verifying
                // trusted certificate is a root, so the chain is complete.
                if (verifySignedBy(trustedCert, trustedCert, cleanedChain.size - 2)) {
                    return cleanedChain // The self-signed cert is a root CA. We're done.
                }
                foundTrustedCertificate = true
                continue // Keep going: even though we found a trusted cert, there might be a better.
            }

            // Attempt to discover a trusted signer for the certificate. If we find one, the cert will
            // be appended to the chain and we'll continue verifying. This is how we'll end up with a
            // chain that ends in a trusted self-signed cert even if the server didn't provide one.
            val i: MutableIterator<X509Certificate> = queue.iterator()
            while (i.hasNext()) {
                val signingCert = i.next()
                // Depth counts the certificates below the signer; the signer's basicConstraints
                // must allow at least that many.
                if (verifySignedBy(toVerify, signingCert, cleanedChain.size - 1)) {
                    // Removing the signer from the queue stops it being matched again.
                    i.remove()
                    cleanedChain.add(signingCert)
                    continue@chainCleaning
                }
            }

            // A trusted certificate found earlier is enough, even without a self-signed root.
            if (foundTrustedCertificate) return cleanedChain

            // We've reached the end of the chain.
            Failures.errorWithValue(toVerify, "Failed to find a trusted cert that signed ")
            return null
        }

        Failures.errorWithValue(cleanedChain, "Certificate chain too long: ")
        return null
    }

    override fun equals(other: Any?): Boolean {
        return other === this || other is CertificateChainCleaner && other.rootStore == rootStore
    }

    override fun hashCode(): Int {
        return rootStore.hashCode()
    }

    companion object {
        @JvmStatic
        fun verifySignedBy(
            toVerify: X509Certificate,
            signingCert: X509Certificate,
            depth: Int
        ): Boolean {
            // Names are compared first so the signature is only checked for a plausible issuer.
            if (toVerify.issuerDN != signingCert.subjectDN) return false
            if (signingCert.basicConstraints < depth) return false // This isn't a CA.
            // A signature that fails to verify yields false instead of throwing.
            return try {
                toVerify.verify(signingCert.publicKey)
                true
            } catch (_: GeneralSecurityException) {
                false
            }
        }
    }

    class Factory
}
