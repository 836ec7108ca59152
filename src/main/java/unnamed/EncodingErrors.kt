/*
 * Returns, rather than throws, the exception for a map key whose kind is neither primitive nor
 * enum; its message names the key's serial name and kind.
 */
package unnamed

import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor

/** Failures of JSON encoding. */
object EncodingErrors {
    @JvmStatic
    fun invalidMapKey(keyDescriptor: SerialDescriptor): SerializationException = SerializationException(
        "Value of type '${keyDescriptor.serialName}' can't be used in JSON as a key in the map. " +
            "It should have either primitive or enum kind, but its kind is '${keyDescriptor.kind}'."
    )
}
