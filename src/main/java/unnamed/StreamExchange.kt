/*
 * Wraps the request sink and response source of one exchange so each checks a declared byte count.
 * A write that would exceed the count, or a read past it, throws ProtocolException. So does ending
 * early: closing the sink short of the count, or reaching end of stream short of it. Closing a
 * stream sets its direction's done flag. Non-duplex streams close their delegate at once, while
 * duplex ones are held until both flags are set.
 */
package unnamed

import java.io.Closeable
import java.net.ProtocolException
import okio.Buffer
import okio.ForwardingSink
import okio.ForwardingSource
import okio.Sink
import okio.Source

/**
 * One exchange over [codec]. Its body streams count the bytes they carry against a content length
 * (-1 for unknown) and record when each direction is done. The streams of a duplex exchange share
 * one socket: it is closed when both directions are.
 */
class StreamExchange(@JvmField val codec: StreamCodec) {
    var requestDone = false
        private set
    var responseDone = false
        private set

    /**
     * Holds the delegates of duplex streams until both directions are done.
     */
    private val sharedStreams = ArrayList<Closeable>()

    private fun closeShared(duplex: Boolean, delegate: Closeable) {
        if (!duplex) return delegate.close()
        sharedStreams += delegate
        // If the request side closes first, its delegate only waits here. The later close of the
        // response side then closes both.
        if (requestDone && responseDone) sharedStreams.forEach { it.close() }
    }

    inner class StreamSink(
        delegate: Sink,
        private val contentLength: Long,
        private val duplex: Boolean,
    ) : ForwardingSink(delegate) {
        private var bytesWritten = 0L
        private var closed = false

        override fun write(source: Buffer, byteCount: Long) {
            check(!closed) { "closed" }
            // The check runs before anything is passed on. With a length of 10 and 8 written,
            // writing 4 more (12) throws and forwards none of them.
            if (contentLength != -1L && bytesWritten + byteCount > contentLength) {
                throw ProtocolException("expected $contentLength bytes but received ${bytesWritten + byteCount}")
            }
            super.write(source, byteCount)
            bytesWritten += byteCount
        }

        override fun close() {
            if (closed) return
            closed = true
            // closed is already set, so a second close returns quietly. A short close throws
            // before flushing, and requestDone stays false.
            if (contentLength != -1L && bytesWritten != contentLength) throw ProtocolException("unexpected end of stream")
            flush()
            requestDone = true
            closeShared(duplex, delegate)
        }
    }

    inner class StreamSource(
        delegate: Source,
        private val contentLength: Long,
        private val duplex: Boolean,
    ) : ForwardingSource(delegate) {
        private var bytesRead = 0L
        private var closed = false

        override fun read(sink: Buffer, byteCount: Long): Long {
            check(!closed) { "closed" }
            val read = delegate.read(sink, byteCount)
            if (read == -1L) {
                // With an unknown length (-1), any end of stream is accepted.
                if (contentLength != -1L && bytesRead != contentLength) throw ProtocolException("unexpected end of stream")
                return -1L
            }
            bytesRead += read
            // The bytes are already in the sink when an overshoot is found. With a length of 10,
            // reading 6 after 6 gives 12 and throws.
            if (contentLength != -1L && bytesRead > contentLength) {
                throw ProtocolException("expected $contentLength bytes but received $bytesRead")
            }
            return read
        }

        override fun close() {
            if (closed) return
            closed = true
            // responseDone is set whether or not the declared length was read.
            responseDone = true
            closeShared(duplex, delegate)
        }
    }
}
