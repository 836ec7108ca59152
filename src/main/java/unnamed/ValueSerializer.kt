/*
 * Combines KSerializer with both strategy interfaces under one type, so one object fits either
 * role.
 */
package unnamed

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy

interface ValueSerializer<T> : KSerializer<T>, SerializationStrategy<T>, DeserializationStrategy<T>
