package unnamed

object SparseIntSearch {

    /**
     * Binary-searches the directory of [bytes] for `key + 1` among its first
     * `segments.size` entries. Returns the index of the matching entry if present,
     * otherwise the index at which `key + 1` would be inserted.
     */
    fun searchKey(bytes: SegmentedBytes, key: Int): Int {
        val directory = bytes.directory
        val segments = bytes.segments
        var lo = 0
        var hi = segments.size - 1
        // Directory entries hold key + 1. With key = Int.MAX_VALUE, this value overflows to
        // Int.MIN_VALUE.
        val target = key + 1
        var mid = 0
        while (lo <= hi) {
            // ushr keeps the midpoint correct even if lo + hi overflows Int.
            mid = (lo + hi) ushr 1
            val value = directory[mid]
            if (value < target) {
                lo = mid + 1
            } else if (value > target) {
                hi = mid - 1
            } else {
                return mid
            }
        }
        // When the key is not found, lo is the insertion point, from 0 to segments.size.
        return lo
    }

}
