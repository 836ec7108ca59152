package unnamed

/** Yields the seed, then nextFunction of each value, and stops at the first null. */
internal class GeneratorSequenceIterator<T : Any>(private val sequence: GeneratorSequence<T>) : Iterator<T> {
    private var nextItem: T? = null
    // -2: seed not taken yet, -1: must compute the next item, 0: done, 1: nextItem is ready
    private var nextState = -2

    private fun calcNext() {
        nextItem = if (nextState == -2) sequence.seedFunction() else sequence.nextFunction(nextItem!!)
        nextState = if (nextItem == null) 0 else 1
    }

    override fun next(): T {
        if (nextState < 0) calcNext()
        if (nextState == 0) throw NoSuchElementException()
        val result = nextItem as T
        nextState = -1
        return result
    }

    override fun hasNext(): Boolean {
        if (nextState < 0) calcNext()
        return nextState == 1
    }
}
