package unnamed

/** Failures of iterators. */
object IteratorErrors {
    @JvmStatic
    fun noSuchElement(): Nothing = throw NoSuchElementException()
}
