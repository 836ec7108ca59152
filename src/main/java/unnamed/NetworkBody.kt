package unnamed

import java.io.Closeable
import okio.BufferedSink
import okio.FileSystem
import okio.Path

/** A response body that can be written to a sink or to a file. */
interface NetworkBody : Closeable {
    fun writeTo(sink: BufferedSink)

    fun writeTo(fileSystem: FileSystem, path: Path)
}
