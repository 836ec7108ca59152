package unnamed

/** Comparison of primitive longs. */
object LongComparators {
    @JvmStatic
    fun compareValues(a: Long, b: Long): Int = a.compareTo(b)
}
