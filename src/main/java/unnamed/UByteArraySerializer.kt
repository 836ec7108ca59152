/*
 * Serializes unsigned byte arrays as inline byte elements and collects decoded bytes in a
 * UByteArrayBuilder. An existing array becomes a builder that appends after its current bytes, and
 * INSTANCE wraps the standard UByte serializer.
 */
package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder

@OptIn(ExperimentalUnsignedTypes::class)
@dr2
@ir2
@y27
class UByteArraySerializer(elementSerializer: KSerializer<UByte>) : PrimitiveArraySerializerBase<UByte, UByteArray, UByteArrayBuilder>(elementSerializer), ValueSerializer<UByteArray> {

    override fun collectionSize(value: UByteArray): Int {
        return value.size
    }

    /**
     * Reads one byte element and stores it at builder.count, then advances builder.count.
     */
    override fun readElement(decoder: CompositeDecoder, index: Int, builder: UByteArrayBuilder) {
        val value = decoder.decodeInlineElement(arrayDescriptor, index).decodeByte()
        ArrayBuilderSupport.ensureDefaultCapacity(builder)
        // count then equals the number of bytes read so far, and build copies exactly that many
        // out of the buffer.
        builder.buffer[builder.count++] = value
    }

    /**
     * The builder starts with the existing bytes and their count.
     */
    override fun UByteArray.toBuilder(): UByteArrayBuilder {
        val bytes = asByteArray()
        val builder = UByteArrayBuilder()
        // ensureCapacity(10) replaces the buffer only when it holds fewer than 10 bytes: 4 bytes
        // grow to max(10, 8) = 10 slots, with count still 4.
        builder.buffer = bytes
        builder.count = bytes.size
        builder.ensureCapacity(10)
        return builder
    }

    override fun empty(): UByteArray {
        return UByteArray(0)
    }

    /**
     * Writes the first size bytes in index order.
     */
    override fun writeContent(encoder: CompositeEncoder, content: UByteArray, size: Int) {
        val bytes = content.asByteArray()
        for (index in 0 until size) {
            // Bytes are written with their bits unchanged, so the UByte 255 goes out as the byte
            // -1.
            encoder.encodeInlineElement(arrayDescriptor, index).encodeByte(bytes[index])
        }
    }

    companion object {
        @JvmField
        val INSTANCE = UByteArraySerializer(UByte.serializer())
    }
}
