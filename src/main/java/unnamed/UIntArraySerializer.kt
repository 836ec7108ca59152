/*
 * Serializes UIntArray as a run of inline Int elements, reinterpreting each value's bits, and
 * rebuilds arrays through a UIntValuesBuilder that readElement appends to. toBuilder seeds that
 * builder with an existing array so decoding continues after its last element.
 */
package unnamed

import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder

@OptIn(ExperimentalUnsignedTypes::class)
@InternalApi
@UnsignedApi
@ExperimentalApi
public class UIntArraySerializer(elementSerializer: ValueSerializer<UInt>) :
    PrimitiveArraySerializerBase<UInt, UIntArray, UIntValuesBuilder>(elementSerializer), ValueSerializer<UIntArray> {
    override fun collectionSize(value: UIntArray): Int {
        return value.size
    }

    override fun readElement(reader: CompositeDecoder, index: Int, builder: UIntValuesBuilder) {
        // Decoded as a signed Int and stored unchanged, so -1 read here becomes 4294967295u in the
        // array.
        val intValue = reader.decodeInlineElement(arrayDescriptor, index).decodeInt()
        builder.ensureCapacity()
        builder.buffer[builder.position++] = intValue
    }

    override fun UIntArray.toBuilder(): UIntValuesBuilder {
        val storage = asIntArray()
        val builder = UIntValuesBuilder()
        builder.buffer = storage
        // Position starts at the array's length, so the next readElement appends after the
        // existing values.
        builder.position = storage.size
        builder.ensureCapacity(10)
        return builder
    }

    override fun empty(): UIntArray {
        return UIntArray(0)
    }

    override fun writeContent(writer: CompositeEncoder, collection: UIntArray, size: Int) {
        for (i in 0 until size) {
            // toInt keeps the bits, so 4294967295u is written as -1.
            writer.encodeInlineElement(arrayDescriptor, i).encodeInt(collection[i].toInt())
        }
    }

    companion object {
        val INSTANCE = UIntArraySerializer(UIntValueSerializer)
    }
}
