package unnamed

import okio.Buffer as DataBuffer
import okio.Timeout as IoTimeout

class AsyncTimeoutSource : DataSource {
	override fun read(sink: DataBuffer, byteCount: Long): Long {
		throw NullPointerException()
	}

	override fun close() {
		throw NullPointerException()
	}

	override fun timeout(): IoTimeout? {
		return null
	}

	override fun toString(): String {
		return "AsyncTimeout.source(null)"
	}
}
