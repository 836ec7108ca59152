package unnamed

import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json

/** Encodes values as JSON text into a StreamTextWriter. */
object StreamEncoding {
    @JvmStatic
    fun <T> encode(json: Json, writer: StreamTextWriter, serializer: SerializationStrategy<T>, value: T) {
        writer.write(json.encodeToString(serializer, value))
    }
}
