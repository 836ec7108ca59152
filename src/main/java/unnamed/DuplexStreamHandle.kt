package unnamed

import okio.Sink
import okio.Source

/**
 * Exposes one socket's source and sink as a duplex pair; both come from exchange.codec.socket().
 */
internal class DuplexStreamHandle(
    val exchange: StreamExchange,
) : DuplexSocket {
    val sink = exchange.codec.socket().sink().let { socketSink ->
        exchange.StreamSink(
            socketSink,
            -1L,
            true,
        )
    }

    val source = exchange.StreamSource(
        exchange.codec.socket().source(),
        -1L,
        true,
    )

    override fun source(): Source = source

    override fun sink(): Sink = sink

    override fun cancel() {
        this.exchange.codec.cancel()
    }
}
