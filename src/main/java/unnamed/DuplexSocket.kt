package unnamed

import okio.Sink
import okio.Source

/** Both directions of a connection, read through [source] and written through [sink]. */
interface DuplexSocket {
    fun source(): Source

    fun sink(): Sink

    fun cancel()
}
