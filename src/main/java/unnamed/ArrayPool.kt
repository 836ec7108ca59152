package unnamed

/** Keeps a few released arrays for reuse; [take] hands out a kept one or a new one. */
class ArrayPool<A : Any>(private val create: () -> A) {
    private val arrays = ArrayDeque<A>()

    fun take(): A = synchronized(arrays) { arrays.removeLastOrNull() } ?: create()

    fun release(array: A) {
        synchronized(arrays) {
            if (arrays.size < MAX_KEPT) arrays.addLast(array)
        }
    }

    private companion object {
        const val MAX_KEPT = 4
    }
}
