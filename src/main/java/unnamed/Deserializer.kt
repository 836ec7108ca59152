/*
 * Contract pairing a serial descriptor with decoding of one value.
 */
package unnamed

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder

interface Deserializer<T> {
    val descriptor: SerialDescriptor
    fun deserialize(decoder: Decoder): T
}
