/*
 * Reads one value from a file through a DataStore serializer until the scope is closed; a missing
 * file yields the serializer's default value.
 */
package unnamed

import androidx.datastore.core.ReadScope
import androidx.datastore.core.Serializer
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.util.concurrent.atomic.AtomicBoolean

internal class FileLoader<T>(private val file: File, private val reader: Serializer<T>) : ReadScope<T> {
  /**
   * Set only by close() and never reset.
   */
  private val closed = AtomicBoolean(false)

  override suspend fun readData(): T {
    // Any read after close() fails with IllegalStateException.
    check(!closed.get()) {
      "This scope has already been closed."
    }
    try {
      FileInputStream(file).use { stream ->
        return reader.readFrom(stream)
      }
    } catch (e: FileNotFoundException) {
      // Retry once if the file exists after all, otherwise fall back to the default value.
      if (file.exists()) {
        FileInputStream(file).use { stream ->
          return reader.readFrom(stream)
        }
      }
      // Reached only when the file is still absent; a FileNotFoundException thrown by the retry
      // propagates to the caller.
      return reader.defaultValue
    }
  }

  override fun close() {
    closed.set(true)
  }
}
