/*
 * Serializes a FloatArray as a primitive array: writeContent encodes the first size elements in
 * index order, while decoding appends each element to a FloatListBuilder that starts either empty
 * or from an existing array.
 */
package unnamed

import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder

@ExposedApi
object FloatArraySerializer : PrimitiveArraySerializerBase<Float, FloatArray, FloatListBuilder>(FloatElementSerializer), ValueSerializer<FloatArray> {

    override fun collectionSize(value: FloatArray) = value.size

    override fun readElement(decoder: CompositeDecoder, index: Int, builder: FloatListBuilder) = with(builder) {
        val value = decoder.decodeFloatElement(arrayDescriptor, index)
        ArrayBuilderSupport.ensureDefaultCapacity(this)
        buffer[position++] = value
    }

    /**
     * The array itself becomes the buffer, with position at its end, so decoded elements are
     * appended after the existing ones.
     */
    override fun FloatArray.toBuilder() = FloatListBuilder().apply {
        buffer = this@toBuilder
        position = this@toBuilder.size
        ensureCapacity(10)
    }

    override fun empty() = FloatArray(0)

    override fun writeContent(encoder: CompositeEncoder, content: FloatArray, size: Int) {
        for (i in 0 until size) encoder.encodeFloatElement(arrayDescriptor, i, content[i])
    }
}
