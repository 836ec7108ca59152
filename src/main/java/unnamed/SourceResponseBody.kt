/*
 * Response body backed by one buffered source. Writing drains that source, so the body can be
 * written only once.
 */
package unnamed

import okio.BufferedSink
import okio.BufferedSource
import okio.FileSystem
import okio.Path
import okio.buffer
import okio.use

@JvmInline
internal value class SourceResponseBody(val source: BufferedSource) : NetworkBody {

    override fun close(): Unit = source.close()

    override fun writeTo(sink: BufferedSink) {
        // readAll reads until the source is exhausted, so a second write finds nothing left.
        source.readAll(sink)
    }

    override fun writeTo(fileSystem: FileSystem, path: Path) {
        // mustCreate is false, so an existing file is overwritten; use closes the file sink even
        // when the copy fails.
        fileSystem.sink(path, false).buffer().use {
            source.readAll(it)
        }
    }
}
