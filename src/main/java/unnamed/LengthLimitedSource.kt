package unnamed

import java.io.IOException
import okio.Buffer
import okio.ForwardingSource
import okio.Source

/**
 * A [Source] that throws an [IOException] when more bytes than [limit] are read,
 * or when the source is exhausted before [limit] bytes were read.
 * With [exact], reads are capped so that no more than [limit] bytes are requested.
 */
class LengthLimitedSource(
    source: Source,
    @JvmField val limit: Long,
    @JvmField val exact: Boolean,
) : ForwardingSource(source) {

    // bytes read - counter
    @JvmField
    var bytesRead = 0L

    /**
     * Limit 10 after 7 bytes with exact set: a request for 8192 asks the delegate for 3.
     */
    override fun read(sink: Buffer, byteCount: Long): Long {
        var requested = byteCount

        // Once past the limit, the delegate is asked for zero bytes and the check below throws
        // again.
        if (bytesRead > limit) {
            requested = 0L
        } else if (exact) {
            val remaining = limit - bytesRead
            // With the allowance used up, end of stream is reported without calling the delegate.
            if(remaining == 0L)
                return -1L

            requested = minOf(requested, remaining)

        }
        val read = delegate.read(sink, requested)
        // -1 means end of stream and is never added to the count.
        if (read != -1L) {
            bytesRead += read
        }

        // exception in case of too little data (source exhausted early) or too much data (read > limit)
        if (bytesRead < limit && read == -1L || bytesRead > limit) {
            // drop the bytes read past the limit from the sink
            if (read > 0L && bytesRead > limit) {
                val truncatedBytes = bytesRead - limit
                val truncatedSize = sink.size - truncatedBytes

                val kept = Buffer()
                sink.read(kept, truncatedSize)
                sink.clear()
                sink.writeAll(kept)
            }

            throw IOException("expected $limit bytes but got $bytesRead")
        }
        return read
    }
}
