package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer

/** Serializer of a single UInt. */
object UIntValueSerializer : ValueSerializer<UInt>, KSerializer<UInt> by UInt.serializer()
