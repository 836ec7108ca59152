package unnamed

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy

/**
 * Combines both directions so one object serves as both serializer and deserializer.
 */
interface ValueSerializer<T> : SerializationStrategy<T>, DeserializationStrategy<T>
