package unnamed

@InternalApi
@UnsignedApi
@ExperimentalApi
public class IntArrayListAdapter(elementSerializer: ValueSerializer<UIntValue>) :
    PrimitiveArrayAdapter<UIntValue, UIntValues, UIntValuesBuilder>(elementSerializer), ValueSerializer<UIntValues> {
    override fun sizeOf(collection: UIntValues): Int {
        return collection.storage.size
    }

    override fun readElement(reader: ElementDecoder, index: Int, builder: UIntValuesBuilder) {
        val intValue = reader.decodeInlineElement(descriptor, index).decodeInt()
        builder.ensureCapacity()
        // position counts the elements written; ensureCapacity runs first so the slot at position
        // is available.
        builder.buffer[builder.position++] = intValue
    }

    override fun toBuilder(collection: UIntValues): UIntValuesBuilder {
        val storage = collection.storage
        val builder = UIntValuesBuilder()
        // The existing storage becomes the buffer, and position at its end makes new elements
        // append after the old ones.
        builder.buffer = storage
        builder.position = storage.size
        builder.ensureCapacity(10)
        return builder
    }

    override fun empty(): UIntValues {
        return UIntValues(IntArray(0))
    }

    /**
     * Only the first size elements are written; size comes from the caller, not from storage.
     */
    override fun writeElements(writer: ElementEncoder, collection: UIntValues, size: Int) {
        for (i in 0 until size) {
            writer.encodeInlineElement(descriptor, i).encodeInt(collection.storage[i])
        }
    }

    companion object {
        val INSTANCE = IntArrayListAdapter(UIntValueSerializer)
    }
}
