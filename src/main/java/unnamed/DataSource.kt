package unnamed

import java.io.Closeable
import okio.Buffer
import okio.Timeout

/**
 * A source of bytes like okio's Source, whose timeout may be absent.
 */
interface DataSource : Closeable {
    /** Reads at most [byteCount] bytes into [sink]; returns the count read, or -1 at the end. */
    fun read(sink: Buffer, byteCount: Long): Long

    fun timeout(): Timeout?
}
