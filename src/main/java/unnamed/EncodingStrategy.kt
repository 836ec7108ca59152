package unnamed

import kotlinx.serialization.SerializationStrategy

/** How an untyped value is written. */
typealias EncodingStrategy = SerializationStrategy<Any?>
