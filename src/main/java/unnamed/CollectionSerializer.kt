package unnamed

import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Encoder

/**
 * Serializer for collection-like types whose elements are written with [elementSerializer].
 *
 * @param Element the type of element collection holds.
 * @param Collection the collection type
 */
@TypeMarker
@InternalSerializerApi
abstract class CollectionSerializer<Element, Collection, Builder>(
  @JvmField val elementSerializer: ValueSerializer<Element>
) : CollectionSerializerBase<Element, Collection, Builder>() {

  override fun readElement(
    decoder: CompositeDecoder,
    index: Int,
    builder: Builder
  ) {
    // Elements are decoded with no previous value, so each one replaces, never merges with, what
    // is at index.
    insertElement(
      index = index,
      builder = builder,
      element = decoder.decodeSerializableElement(
        /* descriptor = */ descriptor,
        /* index = */ index,
        /* deserializer = */ elementSerializer,
        /* previousValue = */ null
      )
    )
  }

  abstract fun insertElement(
    index: Int,
    builder: Builder,
    element: Element
  )

  override fun serialize(
    encoder: Encoder,
    value: Collection
  ) {
    // The loop calls next exactly size times, so collectionSize must match the iterator's element
    // count.
    val size = collectionSize(value)
    val composite = encoder.beginStructure(
      /* descriptor = */ descriptor
    )
    val iterator = collectionIterator(value)
    for (index in 0 until size)
      composite.encodeSerializableElement(
        /* descriptor = */ descriptor,
        /* index = */ index,
        /* serializer = */ elementSerializer,
        /* value = */ iterator.next()
      )
    // Closes the structure opened by beginStructure, even when size is zero.
    composite.endStructure(descriptor)
  }
}
