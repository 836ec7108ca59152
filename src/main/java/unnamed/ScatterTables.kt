package unnamed

/** Sizing rules of open-addressing tables with groups of 8 slots and a 7/8 load factor. */
object ScatterTables {
    /** Metadata of a table with no slots: the sentinel byte, then empty bytes. */
    @JvmField
    val emptyGroup = longArrayOf(-0x7f7f7f7f7f7f7f01L, -1L)

    /** Capacity needed so that [capacity] entries fit under the load factor. */
    @JvmStatic
    fun unloadedCapacity(capacity: Int): Int {
        if (capacity == 7) return 8
        return capacity + (capacity - 1) / 7
    }

    /** The capacity rounded up to a power of two minus one (0 stays 0). */
    @JvmStatic
    fun normalizeCapacity(n: Int): Int = if (n > 0) -1 ushr Integer.numberOfLeadingZeros(n) else 0

    /** How many entries a table of [capacity] slots holds before it grows. */
    @JvmStatic
    fun loadedCapacity(capacity: Int): Int {
        if (capacity == 7) return 6
        return capacity - capacity / 8
    }
}
