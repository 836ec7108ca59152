package unnamed

import kotlinx.serialization.descriptors.SerialDescriptor

/** Iterates over the element names of [source], starting at the first element. */
class ReversedIndexIterator(@JvmField val source: SerialDescriptor) : Iterator<String> {
  @JvmField
  var remaining = source.elementsCount

  override fun hasNext(): Boolean = remaining > 0

  /**
   * Index is elementsCount minus remaining, so with 3 elements names come at 0, 1, 2.
   */
  override fun next(): String = source.getElementName(source.elementsCount - remaining--)
}
