package unnamed

import okio.Sink
import okio.Source

/**
 * Exposes one socket's source and sink as a duplex pair; both come from call.codec.socket().
 */
internal class DuplexStreamHandle(
    val call: StreamExchange,
) : DuplexSocket {
    val sink = call.codec.socket().sink().let { socketSink ->
        call.StreamSink(
            socketSink,
            -1L,
            true,
        )
    }

    val source = call.StreamSource(
        call.codec.socket().source(),
        -1L,
        true,
    )

    override fun source(): Source = source

    override fun sink(): Sink = sink

    override fun cancel() {
        this.call.codec.cancel()
    }
}
