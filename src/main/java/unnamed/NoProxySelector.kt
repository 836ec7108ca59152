/*
 * A proxy selector that ignores connection failures and picks a direct connection for every
 * non-null URI.
 */
package unnamed

import java.io.IOException
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI

@TypeMarker
object NoProxySelector : ProxySelector() {
    override fun connectFailed(
        uri: URI?,
        socketAddress: SocketAddress?,
        ioe: IOException?
    ) {
    }

    override fun select(uri: URI?): List<Proxy>? {
        // A non-null URI gets a single NO_PROXY entry; for null, Failures.argumentError is called
        // and then null is returned.
        if (uri != null) {
            return listOf(Proxy.NO_PROXY)
        }
        Failures.argumentError("uri must not be null")
        return null
    }
}
