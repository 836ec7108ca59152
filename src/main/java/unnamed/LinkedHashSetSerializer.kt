/*
 * Serializer for Set values built as LinkedHashSet. It keeps elements in decoded order and drops
 * duplicates through add. The element index is ignored.
 */
package unnamed

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.setSerialDescriptor

@OptIn(kotlinx.serialization.ExperimentalSerializationApi::class)
internal class LinkedHashSetSerializer<E>(
    elementSerializer: ValueSerializer<E>
) : CollectionSerializer<E, Set<E>, LinkedHashSet<E>>(elementSerializer) {

    override val descriptor: SerialDescriptor = setSerialDescriptor(elementSerializer.descriptor)

    override fun builder(): LinkedHashSet<E> = LinkedHashSet()

    override fun insertElement(index: Int, builder: LinkedHashSet<E>, element: E) { builder.add(element) }

    /**
     * The builder itself is returned as the result, with no copy.
     */
    override fun toResult(collection: LinkedHashSet<E>): Set<E> = collection

    override fun sizeOf(collection: LinkedHashSet<E>): Int = collection.size
    override fun collectionSize(value: Set<E>): Int = value.size
    override fun collectionIterator(value: Set<E>): Iterator<E> = value.iterator()

    /**
     * An existing LinkedHashSet is reused as the builder. Any other set is copied into a new one.
     */
    override fun Set<E>.toBuilder(): LinkedHashSet<E> = this as? LinkedHashSet<E> ?: LinkedHashSet(this)
}
