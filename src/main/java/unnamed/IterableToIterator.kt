/*
 * A function object that maps any Iterable to its own iterator.
 */
package unnamed

object IterableToIterator : (Iterable<Any?>) -> Iterator<Any?> {
   override fun invoke(iterable: Iterable<Any?>): Iterator<Any?> = iterable.iterator()
}
