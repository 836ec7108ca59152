/*
 * Encodes a primitive array as a list: the size is measured once and handed both to
 * encodeCollection and to writeContent. Decoding starts from the builder of an empty array and
 * feeds each element with its index to readElement. It ends with build(), so the result holds
 * exactly the elements read.
 */
package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.listSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeCollection

/**
 * Serializer of a primitive array [A] of [E], written as a list of its elements and read back
 * through a growable builder [B].
 */
@OptIn(kotlinx.serialization.ExperimentalSerializationApi::class)
abstract class PrimitiveArraySerializerBase<E, A, B : PrimitiveArrayBuilder<A>>(
    primitiveSerializer: KSerializer<E>
) : ArrayCodec<A>(), ValueSerializer<A> {

    @JvmField
    val arrayDescriptor: SerialDescriptor = listSerialDescriptor(primitiveSerializer.descriptor)

    /**
     * The descriptor is the list descriptor built once in the constructor, so serialize and
     * deserialize share the same object.
     */
    override val descriptor: SerialDescriptor get() = arrayDescriptor

    abstract fun collectionSize(value: A): Int

    abstract fun readElement(decoder: CompositeDecoder, index: Int, builder: B)

    abstract fun A.toBuilder(): B

    abstract fun empty(): A

    abstract fun writeContent(encoder: CompositeEncoder, content: A, size: Int)

    override fun serialize(encoder: Encoder, value: A) {
        val size = collectionSize(value)
        encoder.encodeCollection(arrayDescriptor, size) { writeContent(this, value, size) }
    }

    override fun deserialize(decoder: Decoder): A {
        val builder = empty().toBuilder()
        decoder.decodeStructure(arrayDescriptor) {
            // Sequential formats state the size up front, and elements arrive in order 0 to
            // size-1. Other formats report indices one by one until DECODE_DONE, so an empty input
            // yields an empty array either way.
            if (decodeSequentially()) {
                val size = decodeCollectionSize(arrayDescriptor)
                for (index in 0 until size) readElement(this, index, builder)
            } else {
                while (true) {
                    val index = decodeElementIndex(arrayDescriptor)
                    if (index == CompositeDecoder.DECODE_DONE) break
                    readElement(this, index, builder)
                }
            }
        }
        return builder.build()
    }
}
