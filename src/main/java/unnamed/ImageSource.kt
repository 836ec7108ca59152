package unnamed

import java.io.InputStream
import okio.ByteString
import okio.FileSystem
import okio.Path
import okio.buffer

/** Image data stored in [file] on [fileSystem]. */
class ImageSource(@JvmField val file: Path, @JvmField val fileSystem: FileSystem) {
    /** A new stream over the file's bytes; the caller closes it. */
    fun inputStream(): InputStream = fileSystem.source(file).buffer().inputStream()

    /** The first bytes of the file (1 KiB at most), which tell the kind of its data. */
    fun kind(): ByteString =
        fileSystem.source(file).buffer().use {
            it.request(1024)
            it.buffer.readByteString(minOf(it.buffer.size, 1024))
        }
}
