package unnamed

/** A collection of [E] that gives its elements through [iterator]. */
abstract class BaseCollection<E> : Iterable<E> {
    abstract override fun iterator(): Iterator<E>
}
