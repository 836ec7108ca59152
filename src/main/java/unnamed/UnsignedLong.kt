package unnamed

/**
 * Unsigned 64-bit value stored in a [Long]; comparison and [toString] treat it as unsigned.
 */
@gm4
@og8
class UnsignedLong(@JvmField val data: Long) : Comparable<UnsignedLong> {

    override fun compareTo(other: UnsignedLong): Int {
        // Flipping the sign bit turns unsigned order into signed order: 0 maps to Long.MIN_VALUE
        // and -1 (2^64−1) to Long.MAX_VALUE.
        return LongComparators.compareValues(this.data xor Long.MIN_VALUE, other.data xor Long.MIN_VALUE)
    }

    override fun equals(other: Any?): Boolean = other is UnsignedLong && this.data == other.data

    override fun hashCode(): Int = this.data.hashCode()

    override fun toString(): String = toUnsignedString(this.data)

    companion object {
        @JvmStatic
        fun toUnsignedString(value: Long): String {
            if (value >= 0L) {
                return value.toString(10)
            }
            // Halve without sign to get a non-negative quotient, then fix the last digit.
            val radix = 10L
            var quotient = (value ushr 1) / radix shl 1
            // For -1 (2^64−1): quotient 1844674407370955160 and rem 15. The correction gives
            // 1844674407370955161 and 5, so the text is 18446744073709551615.
            var rem = value - quotient * radix
            if (rem >= radix) {
                rem -= radix
                quotient += 1L
            }
            return quotient.toString(10) + rem.toString(10)
        }
    }
}
