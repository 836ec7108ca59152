/*
 * Decodes a serialized collection by making a fresh builder, reading each element into it at an
 * index, and then converting the builder into the result. Subclasses supply the builder, the
 * element reader and the size and iteration of finished collections.
 */
package unnamed

import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder

/**
 * Serializer of a collection [Collection] of [Element], read back element by element into a
 * [Builder] that becomes the result.
 */
abstract class CollectionSerializerBase<Element, Collection, Builder> : ValueSerializer<Collection> {
    abstract fun builder(): Builder

    /** Count of the elements in the builder. */
    abstract fun sizeOf(collection: Builder): Int

    abstract fun toResult(collection: Builder): Collection

    abstract fun Collection.toBuilder(): Builder

    abstract fun collectionSize(value: Collection): Int

    abstract fun collectionIterator(value: Collection): Iterator<Element>

    abstract fun readElement(decoder: CompositeDecoder, index: Int, builder: Builder)

    override fun deserialize(decoder: Decoder): Collection {
        val builder = builder()
        // Element indexes are offset by the builder's starting size, so a builder that already
        // holds 2 elements receives the first decoded element at index 2.
        val startIndex = sizeOf(builder)
        val composite = decoder.beginStructure(descriptor)
        // A sequential decoder states the count up front and exactly that many elements are read;
        // otherwise the decoder hands out indexes one by one until DECODE_DONE.
        if (composite.decodeSequentially()) {
            val size = composite.decodeCollectionSize(descriptor)
            for (index in 0 until size) readElement(composite, startIndex + index, builder)
        } else {
            while (true) {
                val index = composite.decodeElementIndex(descriptor)
                if (index == CompositeDecoder.DECODE_DONE) break
                readElement(composite, startIndex + index, builder)
            }
        }
        composite.endStructure(descriptor)
        return toResult(builder)
    }
}
