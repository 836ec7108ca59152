package unnamed

/** An iterable of indexed values over the items of [source]. */
class PairIterable<T>(@JvmField val source: ArrayHolder) :
  Iterable<IndexedValue<T>> {
  /**
   * Unchecked cast: elements of items are not checked against T here.
   */
  @Suppress("UNCHECKED_CAST")
  override fun iterator(): Iterator<IndexedValue<T>> =
    IndexedIterator((source.items as Array<T>).iterator())
}
