@file:JvmName("StreamEncoder")

package unnamed

import java.io.FileOutputStream
import kotlinx.serialization.json.Json

/**
 * Encodes [value] with [serializer] directly into [outputStream] and returns
 * the writer's buffers to the shared pools afterwards.
 */
fun <T> writeToStream(
    json: Json,
    serializer: ValueSerializer<T>,
    value: T,
    outputStream: FileOutputStream,
) {
    // The byte buffer is captured before encoding so the same array is released afterwards.
    val writer = StreamTextWriter(outputStream)
    val bytes = writer.bytes
    try {
        StreamEncoding.encode(json, writer, serializer, value)
    } finally {
        // Ensure all buffered content is flushed
        writer.flush()
        CharArrayPools.shared.release(writer.chars)
        ByteArrayPools.shared.release(bytes)
    }
}
