package unnamed

/** Durations held as raw Long nanosecond counts, with Long.MAX_VALUE and Long.MIN_VALUE for the infinities. */
class Durations {
    companion object {
        @JvmStatic
        fun isInfinite(duration: Long): Boolean = duration == Long.MAX_VALUE || duration == Long.MIN_VALUE

        @JvmStatic
        fun negate(duration: Long): Long = when (duration) {
            Long.MAX_VALUE -> Long.MIN_VALUE
            Long.MIN_VALUE -> Long.MAX_VALUE
            else -> -duration
        }

        @JvmStatic
        fun plus(a: Long, b: Long): Long {
            if (isInfinite(a)) {
                require(!isInfinite(b) || a == b) { "Summing infinite durations of different signs yields an undefined result." }
                return a
            }
            if (isInfinite(b)) return b
            val sum = a + b
            // Overflow saturates to the infinity of the operands' sign.
            return if (((a xor sum) and (b xor sum)) < 0) (if (a > 0) Long.MAX_VALUE else Long.MIN_VALUE) else sum
        }

        @JvmStatic
        fun compare(a: Long, b: Long): Int = a.compareTo(b)
    }
}
