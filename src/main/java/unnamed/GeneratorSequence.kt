/*
 * Holds a seed and a next-value function; each iterator() call builds a fresh
 * GeneratorSequenceIterator over them.
 */
package unnamed

internal class GeneratorSequence<T : Any>(
    val nextFunction: (T) -> T?,
    val seedFunction: () -> T?
) : Sequence<T> {
    override fun iterator(): Iterator<T> = GeneratorSequenceIterator(this)
}
