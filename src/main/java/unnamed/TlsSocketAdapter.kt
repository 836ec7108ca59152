/*
 * Adapter contract for TLS sockets: matchesSocket decides whether an adapter applies to a socket,
 * before it configures extensions or reads the selected protocol.
 */
package unnamed

import java.io.IOException
import javax.net.ssl.SSLSocket
import okhttp3.Protocol

interface TlsSocketAdapter {
    fun matchesSocket(sslSocket: SSLSocket): Boolean

    @Throws(IOException::class, NoSuchMethodException::class)
    fun configureTlsExtensions(
        sslSocket: SSLSocket,
        hostname: String?,
        protocols: List<@JvmSuppressWildcards Protocol?>
    )

    @Throws(NoSuchMethodException::class)
    fun getSelectedProtocol(sslSocket: SSLSocket): String?
    fun isSupported(): Boolean
}
