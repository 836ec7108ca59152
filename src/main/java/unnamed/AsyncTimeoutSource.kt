/*
 * A DataSource whose read and close always throw NullPointerException, whose timeout() is null,
 * and whose toString is a fixed label.
 */
package unnamed

import okio.Buffer
import okio.Timeout

class AsyncTimeoutSource : DataSource {
	override fun read(sink: Buffer, byteCount: Long): Long {
		throw NullPointerException()
	}

	override fun close() {
		throw NullPointerException()
	}

	override fun timeout(): Timeout? {
		return null
	}

	override fun toString(): String {
		return "AsyncTimeout.source(null)"
	}
}
