/*
 * TLS socket adapter that creates its real delegate from a factory the first time a matching
 * socket is seen. It then forwards TLS extension setup and protocol lookup to that delegate. Until
 * a match occurs, configuration does nothing and the selected protocol is null.
 */
package unnamed

import javax.net.ssl.SSLSocket
import okhttp3.Protocol

internal class LazySocketAdapter(private val socketAdapterFactory: Factory) : TlsSocketAdapter {
    @Synchronized
    fun getOrCreateDelegate(socket: SSLSocket): TlsSocketAdapter? {
        if (delegate == null && socketAdapterFactory.matchesSocket(socket)) {
            delegate = socketAdapterFactory.create(socket)
        }
        return delegate
    }

    private var delegate: TlsSocketAdapter? = null

    override fun matchesSocket(sslSocket: SSLSocket): Boolean =
        socketAdapterFactory.matchesSocket(sslSocket)

    override fun configureTlsExtensions(sslSocket: SSLSocket, hostname: String?, protocols: List<@JvmSuppressWildcards Protocol?>) {
        getOrCreateDelegate(sslSocket)?.configureTlsExtensions(sslSocket, hostname, protocols)
    }

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        return getOrCreateDelegate(sslSocket)?.getSelectedProtocol(sslSocket)
    }

    /**
     * All platforms and extensions are detected lazily. Once an extension is found, select it.
     */
    override fun isSupported(): Boolean = true

    interface Factory {
        fun matchesSocket(sslSocket: SSLSocket): Boolean

        fun create(sslSocket: SSLSocket): TlsSocketAdapter
    }
}
