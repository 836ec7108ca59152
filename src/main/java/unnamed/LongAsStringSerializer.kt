/*
 * Writes a Long as its decimal string and parses it back with toLong, so formats see a STRING
 * primitive descriptor.
 */
package unnamed

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor

object LongAsStringSerializer : ValueSerializer<Long> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(
            "kotlinx.serialization.LongAsStringSerializer",
            PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: Long) = encoder.encodeString(value.toString())
    /**
     * toLong throws NumberFormatException for text that is not a valid Long, for example "12a" or
     * a value above Long.MAX_VALUE.
     */
    override fun deserialize(decoder: Decoder): Long = decoder.decodeString().toLong()
}
