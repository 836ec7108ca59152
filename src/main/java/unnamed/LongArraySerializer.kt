/*
 * Writes LongArray values element by element, and rebuilds them while decoding through a growable
 * LongArrayBuilder.
 */
package unnamed

import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder

@InternalSerializerApi
class LongArraySerializer(primitiveSerializer: ValueSerializer<Long>) :
  PrimitiveArraySerializerBase<Long, LongArray, LongArrayBuilder>(primitiveSerializer),
  ValueSerializer<LongArray> {
  override fun collectionSize(value: LongArray): Int = value.size

  override fun readElement(
    decoder: CompositeDecoder,
    index: Int,
    builder: LongArrayBuilder
  ) {
    val element = decoder.decodeLongElement(arrayDescriptor, index)
    // Capacity is ensured before the element is stored at position, and position is then advanced
    // by one.
    ArrayBuilderSupport.ensureDefaultCapacity(builder)
    builder.buffer[builder.position++] = element
  }

  override fun LongArray.toBuilder(): LongArrayBuilder {
    val builder = LongArrayBuilder()
    // The builder takes this array itself as its buffer, with position at its end, so later
    // elements are appended after the existing ones; ensureCapacity(10) is requested before the
    // builder is returned.
    builder.buffer = this
    builder.position = size
    builder.ensureCapacity(10)
    return builder
  }

  override fun empty(): LongArray = LongArray(0)

  override fun writeContent(encoder: CompositeEncoder, content: LongArray, size: Int) {
    // Only the first size elements are written, so size must not exceed content.size.
    for (i in 0 until size) {
      encoder.encodeLongElement(arrayDescriptor, i, content[i])
    }
  }

  companion object {
    /**
     * A shared instance built on LongValueSerializer.INSTANCE.
     */
    @JvmField
    val INSTANCE = LongArraySerializer(LongValueSerializer.INSTANCE)
  }
}
