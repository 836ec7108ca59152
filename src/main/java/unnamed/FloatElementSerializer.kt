package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer

/** Serializer of a single Float. */
object FloatElementSerializer : ValueSerializer<Float>, KSerializer<Float> by Float.serializer()
