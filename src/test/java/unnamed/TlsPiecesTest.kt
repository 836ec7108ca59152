/*
 * Checks CertificateChainCleaner against a three-level chain built with HeldCertificate. It also
 * checks when LazySocketAdapter builds its delegate. The cleaner trusts only the root, so a chain
 * is accepted only if it links up to the root.
 */
package unnamed

import javax.net.ssl.SSLContext
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSocket
import okhttp3.Protocol
import okhttp3.internal.tls.BasicTrustRootIndex
import okhttp3.tls.HeldCertificate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class TlsPiecesTest {
    /**
     * The root may sign one level of CA below it; the intermediate may sign only leaves.
     */
    private val root = HeldCertificate.Builder().commonName("root").certificateAuthority(1).build()
    private val intermediate = HeldCertificate.Builder().commonName("intermediate").certificateAuthority(0).signedBy(root).build()
    private val leaf = HeldCertificate.Builder().commonName("leaf").signedBy(intermediate).build()
    private val cleaner = CertificateChainCleaner(BasicTrustRootIndex(root.certificate))

    @Test
    fun chainIsCleanedUpToTrustedRoot() {
        val stranger = HeldCertificate.Builder().commonName("stranger").build()
        // The unrelated certificate is dropped, the chain is ordered from leaf to intermediate,
        // and the trusted root is appended.
        val cleaned = cleaner.clean(listOf(leaf.certificate, stranger.certificate, intermediate.certificate), "example.test")
        assertEquals(listOf(leaf.certificate, intermediate.certificate, root.certificate), cleaned)
    }

    @Test(expected = SSLPeerUnverifiedException::class)
    fun chainWithoutLinkToRootIsRejected() {
        // A leaf alone cannot reach the root, since its issuer is not in the list.
        cleaner.clean(listOf(leaf.certificate), "example.test")
    }

    @Test
    fun lazyAdapterCreatesDelegateOnceForMatchingSockets() {
        val configured = mutableListOf<List<Protocol?>>()
        var created = 0
        var matches = true
        val adapter = LazySocketAdapter(object : LazySocketAdapter.Factory {
            // Read at each call, so the test can switch matching on and off.
            override fun matchesSocket(sslSocket: SSLSocket) = matches

            override fun create(sslSocket: SSLSocket): TlsSocketAdapter {
                created++
                return object : TlsSocketAdapter {
                    override fun matchesSocket(sslSocket: SSLSocket) = true
                    override fun configureTlsExtensions(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol?>) {
                        configured += protocols
                    }
                    override fun getSelectedProtocol(sslSocket: SSLSocket) = "h2"
                    override fun isSupported() = true
                }
            }
        })
        // An unconnected socket is enough, since only the adapter's checks and delegate calls are
        // exercised.
        val socket = SSLContext.getDefault().socketFactory.createSocket() as SSLSocket
        matches = false
        // With no match, the adapter answers null and builds no delegate.
        assertNull(adapter.getSelectedProtocol(socket))
        matches = true
        adapter.configureTlsExtensions(socket, "example.test", listOf(Protocol.HTTP_2, Protocol.HTTP_1_1))
        assertEquals("h2", adapter.getSelectedProtocol(socket))
        // Configuring and reading the protocol share one delegate.
        assertEquals(1, created)
        // The protocols reach the delegate unchanged.
        assertEquals(listOf(listOf(Protocol.HTTP_2, Protocol.HTTP_1_1)), configured)
        socket.close()
    }
}
