package unnamed

/**
 * iterator() is the only member Sequence requires.
 */
internal class IntIterable2 : Sequence<Int> {
    override fun iterator(): Iterator<Int> = throw NullPointerException()
}
