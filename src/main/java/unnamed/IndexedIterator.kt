package unnamed

/** Pairs each value of [iterator] with its position, counting from 0. */
class IndexedIterator<T>(private val iterator: Iterator<T>) : Iterator<IndexedValue<T>> {
    private var index = 0

    override fun hasNext(): Boolean = iterator.hasNext()

    override fun next(): IndexedValue<T> = IndexedValue(index++, iterator.next())
}
