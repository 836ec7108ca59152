package unnamed

import okio.Buffer
import okio.Timeout

/**
 * read and close always throw NullPointerException. timeout returns null.
 */
class ThrowingDataSource : DataSource {
    override fun read(sink: Buffer, byteCount: Long): Long {
        throw NullPointerException()
    }

    override fun close() {
        throw NullPointerException()
    }

    override fun timeout(): Timeout? {
        return null
    }
}
