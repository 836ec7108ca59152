package unnamed

object LongAsStringSerializer : ValueSerializer<Long> {
    override val descriptor: SerialDescriptor = primitiveDescriptor(
            "kotlinx.serialization.LongAsStringSerializer",
            ValueKind.Text)

    override fun serialize(encoder: Encoder, value: Long) = encoder.encodeString(value.toString())
    /**
     * toLong throws NumberFormatException on text that isn't a decimal long, including
     * out-of-range values.
     */
    override fun deserialize(decoder: Decoder): Long = decoder.decodeString().toLong()
}
