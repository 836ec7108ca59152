/*
 * Copies streams through a fixed buffer and collects a whole stream into a byte array.
 */
@file:JvmName("StreamUtils")

package unnamed

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream

fun copy(input: InputStream, output: OutputStream): Long {
    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
    var bytesRead = input.read(buffer)
    var totalBytes = 0L
    // Runs until read returns a negative count; a zero-byte read writes nothing, and the total
    // counts every byte written.
    while (bytesRead >= 0) {
        output.write(buffer, 0, bytesRead)
        totalBytes += bytesRead
        bytesRead = input.read(buffer)
    }
    return totalBytes
}

fun readAllBytes(input: InputStream): ByteArray {
    val output =
        ByteArrayOutputStream(maxOf(DEFAULT_BUFFER_SIZE, input.available()))
    copy(input, output)
    return output.toByteArray()
}
