package unnamed

import java.io.InputStream
import okio.FileSystem
import okio.Path
import okio.buffer

/** Image data stored in [file] on [fileSystem]. */
class ImageSource(@JvmField val file: Path, @JvmField val fileSystem: FileSystem) {
    /** A new stream over the file's bytes; the caller closes it. */
    fun inputStream(): InputStream = fileSystem.source(file).buffer().inputStream()
}
