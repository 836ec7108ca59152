package unnamed

import androidx.datastore.core.Serializer
import androidx.datastore.core.use
import java.io.File

/** A value kept in [file]; it is read when data collection starts, and kept as [state]. */
class DataStoreImpl<T>(private val file: File, private val serializer: Serializer<T>) {
    @Volatile
    var state: T? = null
        private set

    suspend fun initializeState() {
        if (state == null) state = FileLoader(file, serializer).use { it.readData() }
    }
}
