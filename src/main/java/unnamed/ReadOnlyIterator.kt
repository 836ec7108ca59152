/*
 * Covariant iterator type with no backing data or state.
 */
package unnamed

internal class ReadOnlyIterator<out T> : Iterator<T> {
    override fun hasNext(): Boolean = throw NullPointerException()

    override fun next(): T = throw NullPointerException()
}
