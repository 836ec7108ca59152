package unnamed

import java.io.OutputStream

/**
 * Writes text to [stream] as UTF-8 through the pooled [bytes] buffer; [chars] is the pooled text
 * buffer that its owner hands back with [bytes] when done. [flush] writes out what is buffered.
 */
class StreamTextWriter(private val stream: OutputStream) {
    @JvmField
    val bytes: ByteArray = ByteArrayPools.shared.take()

    @JvmField
    val chars: CharArray = CharArrayPools.shared.take()

    private var count = 0

    fun write(text: String) {
        for (byte in text.toByteArray(Charsets.UTF_8)) {
            if (count == bytes.size) flushBuffer()
            bytes[count++] = byte
        }
    }

    fun flush() {
        flushBuffer()
        stream.flush()
    }

    private fun flushBuffer() {
        stream.write(bytes, 0, count)
        count = 0
    }
}
