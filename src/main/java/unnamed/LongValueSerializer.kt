/*
 * Delegates all encoding and decoding to the built-in Long serializer of kotlinx.serialization.
 */
package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer

/** Serializer of a single Long. */
class LongValueSerializer private constructor() : ValueSerializer<Long>, KSerializer<Long> by Long.serializer() {
    companion object {
        /**
         * The only instance, since the constructor is private.
         */
        @JvmField
        val INSTANCE = LongValueSerializer()
    }
}
